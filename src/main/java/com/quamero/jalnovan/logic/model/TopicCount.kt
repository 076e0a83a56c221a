/*
 * Holds topic, like and reply counts, each defaulting to zero when omitted.
 */
package com.quamero.jalnovan.logic.model

data class TopicCount(
    val topic: Int = 0,
    val likes: Int = 0,
    val replies: Int = 0,
)
