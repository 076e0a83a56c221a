/*
 * Generic result that carries a numeric code, a message and nullable data.
 */
package com.quamero.jalnovan.entity

data class ResultEntity<T> constructor(
    var code: Int,
    var msg: String,
    var data: T?,
)
