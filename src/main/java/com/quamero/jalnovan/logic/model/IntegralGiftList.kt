/*
 * Wraps gift entities in a records list, and equality compares that list element by element.
 */
package com.quamero.jalnovan.logic.model

data class IntegralGiftList(
	val records: List<IntegralGiftEntity>
)
