/*
 * Immutable value holding account, name, identity, order number, two integer status codes and an
 * error message.
 */
package com.quamero.jalnovan.logic.model

data class FaceSignResult(
    val account: String,
    val name: String,
    val identity: String,
    val orderNo: String,
    val statu: Int,
    val fromStatus: Int,
    val errorMsg: String
)
