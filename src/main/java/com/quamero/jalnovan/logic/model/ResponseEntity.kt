/*
 * Generic envelope of code, message and data; out makes it covariant in T.
 */
package com.quamero.jalnovan.logic.model

data class ResponseEntity<out T>(
    val code: Int,
    val msg: String,
    val data: T
)
