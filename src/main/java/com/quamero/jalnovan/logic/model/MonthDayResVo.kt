/*
 * Pairs a day label with its fee, for MonthResVo's per-day list.
 */
package com.quamero.jalnovan.logic.model

data class MonthDayResVo(
    val day: String,
    val fee: Long
)
