/*
 * Holds one gift exchange order with its amounts, payment state, state and creation time.
 */
package com.quamero.jalnovan.logic.model

data class IntegralExchangeEntity(
    val id: Int,
    val giftId: Int,
    val giftName:String,
    val order: String,
    val orderAmount: Int,
    val orderCharge: Int,
    val payState: String,
    val state: String,
    val createTime: String
)
