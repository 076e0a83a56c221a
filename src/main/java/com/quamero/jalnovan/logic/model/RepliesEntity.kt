/*
 * Holds one reply; the three ids default to 0 if not passed.
 */
package com.quamero.jalnovan.logic.model

data class RepliesEntity(
    val content: String,
    val createDateTime: String,
    val id: Int = 0,
    val topicId: Int = 0,
    val userId: Long = 0,
    val username: String
)
