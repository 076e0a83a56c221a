/*
 * Click callbacks for items, where only onItemClick is abstract. Every other method has an empty
 * default body, so an implementer overrides just the actions it handles.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.UWaybill

interface OnItemClickListener {
    /**
     * The caller picks T at each call, so the implementer receives an unconstrained T and has to
     * check or cast it.
     */
    fun <T> onItemClick(idx: Int, entity: T)
    fun <T> onDetialsClick(idx: Int, entity: T) {}

    fun onCallPhone(idx: Int, waybill: UWaybill) {}

    fun onTakePicClick(idx: Int, waybill: UWaybill) {}

    fun onPickClick(idx: Int, waybill: UWaybill) {}

    fun onUnoadClick(idx: Int, waybill: UWaybill) {}

    fun onReceiveClick(idx: Int, waybill: UWaybill) {}

    fun onEvaluateClick(idx: Int, waybill: UWaybill) {}

    fun onGuideClick(idx: Int, waybill: UWaybill) {}

    fun onPauseLocation(idx: Int, waybill: UWaybill) {}

    fun onRestartLocation(idx: Int, waybill: UWaybill) {}

    fun onStopLocation(idx: Int, waybill: UWaybill) {}

}
