/*
 * Wraps a list of PartyForumEntity items in one data property.
 */
package com.quamero.jalnovan.logic.model

data class PartyForumData(
    val data: List<PartyForumEntity>
)
