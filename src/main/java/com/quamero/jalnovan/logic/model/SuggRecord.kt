package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.SuggEntity

/**
 * 意见反馈
 */

data class SuggRecord(
    val records: MutableList<SuggEntity>
)
