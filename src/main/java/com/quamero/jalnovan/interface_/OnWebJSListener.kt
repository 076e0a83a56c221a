/*
 * onSuccess and onFail each carry a String and are required; the two tip hooks have empty default
 * bodies.
 */
package com.quamero.jalnovan.interface_

import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WlhyAccount

interface OnWebJSListener {
    fun onSuccess(result: String)
    fun onFail(error: String)
    /**
     * This has the same signature as in OnJsListener, so a class that implements both interfaces
     * must override it explicitly, because Kotlin rejects two inherited default bodies.
     */
    fun onFaceTestTips(
        account: String,
        name: String,
        identity: String,
        msg: String
    ) {
    }

    fun showSDKTipsView(
        type: Int, title: String, msg: String,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount
    ) {
    }
}
