package com.quamero.jalnovan.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import java.util.Locale

/** 设备信息：厂商/机型判断、设备号、前后台标记、锁屏监听 */
object DeviceHelper {

    private var isBackground = false

    /** 应用是否已退到后台（由 MainActivity 的 onStop/onStart 设置） */
    val background: Boolean
        get() = isBackground

    fun setBackground(background: Boolean) {
        isBackground = background
    }

    private val manufacturer get() = Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""
    private val model get() = Build.MODEL?.lowercase(Locale.ROOT) ?: ""

    fun isMIUI(): Boolean = manufacturer == "xiaomi" || systemProperty("ro.miui.ui.version.name").isNotEmpty()

    fun isMeizu(): Boolean = manufacturer == "meizu" || isFlyme()

    private fun isFlyme(): Boolean = Build.DISPLAY?.contains("Flyme", ignoreCase = true) == true

    /** Flyme 系统且主版本号小于 version */
    fun isFlymeLowerThan(version: Int): Boolean {
        if (!isFlyme()) return false
        val major = Regex("(\\d+)").find(Build.DISPLAY ?: "")?.value?.toIntOrNull() ?: return false
        return major < version
    }

    fun isZUKZ1(): Boolean = model.contains("zuk z1")

    fun isZTKC2016(): Boolean = model.contains("zte c2016")

    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @SuppressLint("PrivateApi")
    private fun systemProperty(key: String): String =
        try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as? String ?: ""
        } catch (e: Exception) {
            ""
        }

    /** 注册锁屏广播，屏幕关闭时回调一次 */
    class ScreenState(context: Context, private val onScreenOff: IOnScreenOff) {

        interface IOnScreenOff {
            fun onScreenOff()
        }

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                if (Intent.ACTION_SCREEN_OFF == intent.action) {
                    ctx.unregisterReceiver(this)
                    onScreenOff.onScreenOff()
                }
            }
        }

        init {
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        }
    }
}
