/*
 * Holds one gift's fields as read-only, non-null values, with the price and both amounts as Int.
 */
package com.quamero.jalnovan.logic.model

data class IntegralGiftEntity(
	val id: Int,
	val giftName: String,
	val giftPhotos: String,
	val scorePrice: Int,
	val totalAmount: Int,
	val remainingAmount: Int,
	val state: String,
	val qualificationType: String,
	val remarks: String
)
