/*
 * Wraps a list of MatchmakingFrontMoneyBill entries in records; data class equality compares the
 * whole list.
 */
package com.quamero.jalnovan.logic.model

data class FrontMoneyBillRecord(
    val records:List<MatchmakingFrontMoneyBill>
)
