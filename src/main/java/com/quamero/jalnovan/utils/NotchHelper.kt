package com.quamero.jalnovan.utils

import android.os.Build

/** 刘海屏 */
object NotchHelper {
    /** Android 9 起系统提供刘海屏（DisplayCutout）支持 */
    fun isNotchOfficialSupport(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
