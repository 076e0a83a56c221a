/*
 * Carries one waybill's route between cities and areas, with its fee and okTime; every field is
 * nullable.
 */
package com.quamero.jalnovan.logic.model

data class MonthWaybill(val waybillId: String?,
                        val fromCity: String?,
                        val fromArea: String?,
                        val toCity: String?,
                        val toArea: String?,
                        val fee: Long?,
                        val okTime: String?)
