/*
 * Wraps the introduction records returned under the records key.
 */
package com.quamero.jalnovan.logic.model

data class IntroduceList(
    val records: List<IntroduceEntity>
) {
}
