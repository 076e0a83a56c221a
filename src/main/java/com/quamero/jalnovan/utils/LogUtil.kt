package com.quamero.jalnovan.utils

import android.util.Log

/** 日志输出 */
object LogUtil {
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    fun w(tag: String, msg: String?) {
        Log.w(tag, msg.toString())
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
