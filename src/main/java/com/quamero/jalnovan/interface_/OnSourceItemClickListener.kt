/*
 * Each method receives the index and the UWaybill. Four handlers are required, while onCallPhone
 * and onMatchMakingRob have empty default bodies.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.UWaybill

interface OnSourceItemClickListener {
    fun onItemClick(idx: Int, waybill: UWaybill)
    fun onQDClick(idx: Int, waybill: UWaybill)
    fun onJJClick(idx: Int, waybill: UWaybill)
    fun onRecordClick(idx: Int, waybill: UWaybill)
    fun onCallPhone(idx: Int, waybill: UWaybill) {}
    fun onMatchMakingRob(idx: Int, waybill: UWaybill){}
}
