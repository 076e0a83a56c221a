/*
 * Nullable waybill id, display flag and driver and task prices; omitted fields stay null.
 */
package com.quamero.jalnovan.entity

data class TaskWaybillRemindVo(
    val show: Boolean? = null,
    val waybillid: String? = null,
    val drivepullprice: Double? = null,
    val taskprice: Double? = null
)
