package com.quamero.jalnovan.utils

import android.app.Activity
import facecheck.FaceCheckService

/**
 * Cloud face verification for one waybill: starts the face service with the order the server
 * signed (user id, nonce, order number, app id, identity number, name, sign) and reports its
 * answer through OnFaceListener.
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
    interface OnFaceListener {
        fun onSucccess()
        fun onFail(msg: String?)
    }

    private var listener: OnFaceListener? = null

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
