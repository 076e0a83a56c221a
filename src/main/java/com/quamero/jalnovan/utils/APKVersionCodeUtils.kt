package com.quamero.jalnovan.utils

import android.content.Context

/** 应用版本信息 */
object APKVersionCodeUtils {
    /** 当前应用的 versionName，取不到时为空串 */
    fun getVerName(context: Context): String =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
}
