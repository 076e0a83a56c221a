/*
 * Holds one month label with its integer fee and nullable total.
 */
package com.quamero.jalnovan.logic.model

data class WaybillYearMonthRes(val month: String,
                               val fee: Int,
                               val total: Int?) {
}
