package com.jalnovan.library.utils

import android.app.Activity
import facecheck.FaceCheckService

/**
 * Runs the cloud face verification for one order (user id, nonce, order number, app id, identity
 * number, name and the server's sign) through the face service, as the app's own
 * WbCoudFaceManager does, and reports its answer through OnFaceListener.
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
        FaceCheckService.verify(activity, userId, randomStr, orderNo, appId, identityNo, name, faceAuthSign,
            object : FaceCheckService.Callback {
                override fun onSuccess(orderNo: String) {
                    listener?.onSucccess()
                }

                override fun onFailure(orderNo: String, reason: String) {
                    listener?.onFail(reason)
                }
            })
    }
}
