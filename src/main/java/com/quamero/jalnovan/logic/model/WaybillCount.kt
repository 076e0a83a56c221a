/*
 * Four waybill tallies, each defaulting to zero when omitted at construction.
 */
package com.quamero.jalnovan.logic.model

data class WaybillCount(
    val unfinishCount: Int = 0,
    val finishCount: Int = 0,
    val todayCount: Int = 0,
    val inDelivery: Int = 0
)
