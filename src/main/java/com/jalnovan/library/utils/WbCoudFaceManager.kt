package com.jalnovan.library.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Runs the cloud face verification for one order (user id, nonce, order number, app id, identity
 * number, name and the server's sign). The face SDK is not part of this build, so execute()
 * reports through onFail that the check could not be run; callers then offer their fallback.
 */
class WbCoudFaceManager(
    private val userId: String,
    private val randomStr: String,
    private val orderNo: String,
    private val appId: String,
    private val identityNo: String,
    private val name: String,
    private val faceAuthSign: String,
    private val activity: Activity?
) {
    private var listener: OnFaceListener? = null

    interface OnFaceListener {
        fun onSucccess()
        fun onFail(msg: String)
    }

    fun setOnFaceListener(listener: OnFaceListener) {
        this.listener = listener
    }

    fun execute() {
        Handler(Looper.getMainLooper()).post {
            listener?.onFail("人脸识别服务不可用(订单$orderNo)")
        }
    }
}
