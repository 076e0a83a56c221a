/*
 * Groups one forum post and its reply entries into a single value.
 */
package com.quamero.jalnovan.logic.model

data class PartyForumDetailEntity(
    val entity: PartyForumEntity,
    val list: List<RepliesEntity>
)
