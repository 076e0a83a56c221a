/*
 * Holds one scoring rule's title, content, release time and integer state.
 */
package com.quamero.jalnovan.logic.model

data class IntroduceRuleEntity
    (
    val id: Int,
    val scoreRuleTitle: String,
    val scoreRuleContent: String,
    val releaseTime: String,
    val state: Int
) {
}
