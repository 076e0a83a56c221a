/*
 * Wraps a list of message entities under a single data property.
 */
package com.quamero.jalnovan.logic.model

data class PartyMsgList(
    val data: List<PartyMsgEntity>
)
