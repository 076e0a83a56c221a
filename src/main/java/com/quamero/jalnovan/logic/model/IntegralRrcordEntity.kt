/*
 * Holds one change entry with integer amounts, an integer change type, a time string and text
 * fields.
 */
package com.quamero.jalnovan.logic.model

data class IntegralRrcordEntity(
	val id: Int,
	val amount: Int,
	val changeType: Int,
	val changedAmount: Int,
	val createTime: String,
	val remarks: String,
	val state: String,
	val userId: Int
)
