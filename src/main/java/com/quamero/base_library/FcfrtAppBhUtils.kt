/*
 * Forwards the battery-optimisation whitelist check and request to the same-named object in
 * com.quamero.jalnovan.utils, adding no logic of its own.
 */
package com.quamero.base_library

import android.app.Activity
import android.content.Context

/** 电池优化白名单，交给应用的 com.quamero.jalnovan.utils.FcfrtAppBhUtils */
object FcfrtAppBhUtils {
    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        com.quamero.jalnovan.utils.FcfrtAppBhUtils.isIgnoringBatteryOptimizations(context)

    fun requestIgnoreBatteryOptimizations(activity: Activity) {
        com.quamero.jalnovan.utils.FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(activity)
    }
}
