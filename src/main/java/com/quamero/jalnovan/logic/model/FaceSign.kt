/*
 * Immutable value holder for five strings: url, order number, account, name and identity.
 */
package com.quamero.jalnovan.logic.model

data class FaceSign(
    val url: String,
    val orderNo: String,
    val account: String,
    val name: String,
    val identity: String
)
