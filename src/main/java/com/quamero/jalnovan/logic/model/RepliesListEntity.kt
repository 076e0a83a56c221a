/*
 * Wraps a list of replies under a single data field.
 */
package com.quamero.jalnovan.logic.model

data class RepliesListEntity(
    val data: List<RepliesEntity>
)
