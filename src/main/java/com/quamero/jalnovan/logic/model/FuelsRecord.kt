/*
 * Wraps a list of FuelsEntity items in the data property; data class equality compares the whole
 * list.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.FuelsEntity

data class FuelsRecord(
val data:List<FuelsEntity>
)
