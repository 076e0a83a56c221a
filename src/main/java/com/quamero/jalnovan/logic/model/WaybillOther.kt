/*
 * One named price entry tied to a waybillId, with a Double priceValue and the Int fields isAgree
 * and isShould.
 */
package com.quamero.jalnovan.logic.model

data class WaybillOther(
    val id: Int,
    val waybillId: String,
    val priceName: String,
    val priceValue: Double,
    val isAgree: Int,
    val isShould: Int
)
