/*
 * Pairs a numeric id with a time that is kept as a plain string.
 */
package com.quamero.jalnovan.logic.model

data class AppActivityCache(
    val id: Long,
    val time: String,
)
