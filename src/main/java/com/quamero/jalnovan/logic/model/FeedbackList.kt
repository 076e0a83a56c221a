/*
 * Wraps a list of PartyFeedback items in records; data class equality compares the whole list.
 */
package com.quamero.jalnovan.logic.model

data class FeedbackList(
    val records:List<PartyFeedback>
)
