/*
 * Wraps the scoring-rule records returned under the records key.
 */
package com.quamero.jalnovan.logic.model

data class IntroduceRuleList
    (
    val records: List<IntroduceRuleEntity>
) {
}
