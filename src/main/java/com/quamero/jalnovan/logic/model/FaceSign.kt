/*
 * Immutable value holder for the face check: url, order number, account, name, identity and the
 * WeBank user id, nonce and sign used to start the check.
 */
package com.quamero.jalnovan.logic.model

data class FaceSign(
    val url: String,
    val orderNo: String,
    val account: String,
    val name: String,
    val identity: String,
    val webankUserId: String,
    val randomStr: String,
    val faceAuthSign: String
)
