/*
 * Pairs a title with a numeric type code as an immutable value.
 */
package com.quamero.jalnovan.logic.model

data class PartyActionEntity(
    val title: String,
    val type: Int
)
