/*
 * Wraps change entries in a records list, in the same shape as the gift list.
 */
package com.quamero.jalnovan.logic.model

data class IntegralRrcordList(
	val records: List<IntegralRrcordEntity>
)
