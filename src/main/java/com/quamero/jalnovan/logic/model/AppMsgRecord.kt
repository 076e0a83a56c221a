/*
 * Wraps a list of AppMsgEntity items under a single records field.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.AppMsgEntity

data class AppMsgRecord(
    val records: List<AppMsgEntity>,
)
