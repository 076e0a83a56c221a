/*
 * Callbacks for UWaybill actions, string results, face-test tips, SDK tip views and typed clicks.
 * Every method has an empty default body.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WlhyAccount

interface OnJsListener {
    fun onGuideClick(waybill: UWaybill, type: Int) {}
    fun onUploadPickImg(waybill: UWaybill) {}
    fun onUnloadImg(waybill: UWaybill) {}
    fun onLocation(result: String) {}
    fun onFaceTestResult(result: String) {}
    fun onFaceTestTips(
        account: String,
        name: String,
        identity: String,
        msg: String
    ) {
    }

    /**
     * The UWaybill and the WlhyAccount come along with type, title and msg, so the implementer has
     * both objects when it shows the view.
     */
    fun showSDKTipsView(
        type: Int, title: String, msg: String,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount
    ) {
    }

    fun onClick(type: Int) {}
}
