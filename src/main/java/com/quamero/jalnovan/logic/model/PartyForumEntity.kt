/*
 * Holds one forum post; views, replies and likes default to zero, and only likes and ilike can be
 * reassigned after construction.
 */
package com.quamero.jalnovan.logic.model

data class PartyForumEntity(
    val id: String,
    val createDateTime: String,
    val userId: String,
    val username: String,
    val title: String,
    val summary: String,
    val content: String,
    val views: Int=0,
    val replies: Int=0,
    var likes: Int = 0,
    val imageList: List<String>,
    var ilike:Boolean=false
)
