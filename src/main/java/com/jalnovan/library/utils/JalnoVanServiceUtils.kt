package com.jalnovan.library.utils

import android.app.ActivityManager
import android.content.Context

object JalnoVanServiceUtils {
    /**
     * Tells whether the service of the given class name is running in this app.
     */
    @JvmStatic
    fun isServiceWork(context: Context?, className: String): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        @Suppress("DEPRECATION")
        val services = manager.getRunningServices(Int.MAX_VALUE) ?: return false
        return services.any { it.service.className == className }
    }
}
