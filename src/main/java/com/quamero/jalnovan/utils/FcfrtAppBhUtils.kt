package com.quamero.jalnovan.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/** 后台保活相关：通知权限、电池优化白名单、按手机品牌打开权限设置 */
object FcfrtAppBhUtils {

    /** 通知是否已打开 */
    fun checkNotifySetting(context: Context?): Boolean =
        context != null && NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** 打开本应用的通知设置页 */
    fun goToSetting(activity: Activity) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            appDetailsIntent(activity)
        }
        startOrDetails(activity, intent)
    }

    /** 手机品牌，如 Xiaomi、HUAWEI */
    fun getMobileBrandName(): String = Build.BRAND ?: ""

    /** 按品牌打开其手机管家（自启动/后台管理），没有时打开应用详情页 */
    fun checkPermission(activity: Activity) {
        val pkg = when (getMobileBrandName().lowercase()) {
            "huawei", "honor" -> "com.huawei.systemmanager"
            "xiaomi", "redmi" -> "com.miui.securitycenter"
            "oppo" -> "com.coloros.safecenter"
            "vivo" -> "com.iqoo.secure"
            "meizu" -> "com.meizu.safe"
            "samsung" -> "com.samsung.android.lool"
            else -> null
        }
        val intent = pkg?.let { activity.packageManager.getLaunchIntentForPackage(it) }
        startOrDetails(activity, intent ?: appDetailsIntent(activity))
    }

    /** 是否已在电池优化白名单 */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** 申请加入电池优化白名单 */
    fun requestIgnoreBatteryOptimizations(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            .setData(Uri.parse("package:" + activity.packageName))
        startOrDetails(activity, intent)
    }

    private fun appDetailsIntent(context: Context) =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))

    private fun startOrDetails(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(appDetailsIntent(activity))
        }
    }
}
