/*
 * Reports the outcome of a location restart as a toast: a fixed success message, or the two
 * failure strings joined by a colon.
 */
package com.quamero.jalnovan.fragment

import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.quamero.jalnovan.utils.showToast

class WaybillRestartLocationListener(): OnResultListener {
    override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
        "重新定位成功".showToast()
    }

    override fun onFailure(p0: String?, p1: String?) {
        "重新定位失败，原因：${p0}:${p1}".showToast()
    }

}
