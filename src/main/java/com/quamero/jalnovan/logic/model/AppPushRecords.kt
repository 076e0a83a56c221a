/*
 * Wraps a list of push messages under a single records field.
 */
package com.quamero.jalnovan.logic.model

data class AppPushRecords(
    val records: List<AppCommonPushRes>,
)
