package com.quamero.jalnovan.utils

import android.app.Activity

/**
 * Cloud face verification for one waybill; hands on to the library's
 * com.jalnovan.library.utils.WbCoudFaceManager and reports through this app's listener shape.
 */
class WbCoudFaceManager(
    userId: String,
    randomStr: String,
    orderNo: String,
    appId: String,
    identityNo: String,
    name: String,
    faceAuthSign: String,
    activity: Activity?
) {
    interface OnFaceListener {
        fun onSucccess()
        fun onFail(msg: String?)
    }

    private val manager = com.jalnovan.library.utils.WbCoudFaceManager(
        userId, randomStr, orderNo, appId, identityNo, name, faceAuthSign, activity
    )

    fun setOnFaceListener(listener: OnFaceListener) {
        manager.setOnFaceListener(object : com.jalnovan.library.utils.WbCoudFaceManager.OnFaceListener {
            override fun onSucccess() = listener.onSucccess()
            override fun onFail(msg: String) = listener.onFail(msg)
        })
    }

    fun execute() {
        manager.execute()
    }
}
