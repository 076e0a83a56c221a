/*
 * Holds one message with an integer id and type; every field is required.
 */
package com.quamero.jalnovan.logic.model

data class PartyMsgEntity(
    val attr: String,
    val content: String,
    val createDateTime: String,
    val id: Int,
    val title: String,
    val type: Int
)
