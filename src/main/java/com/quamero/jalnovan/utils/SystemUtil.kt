package com.quamero.jalnovan.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build

/** 系统信息 */
object SystemUtil {
    /** 本应用进程是否在前台 */
    fun isForeground(context: Context?): Boolean {
        context ?: return false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.any {
            it.processName == context.packageName &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getSystemModel(): String = Build.MODEL ?: ""
}
