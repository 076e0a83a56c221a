/*
 * Carries a show flag, a waybill id and two Double price amounts.
 */
package com.quamero.jalnovan.logic.model

data class TaskWaybillRemind(
    val show: Boolean, val waybillid: String, val drivepullprice: Double, val taskprice: Double)
