/*
 * Adjusts an activity's status bar. translucent extends the layout under the bar and sets its
 * colour, while setStatusBarLightMode and setStatusBarDarkMode switch the bar's icons through
 * reflective vendor flag APIs or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. The first successful light-mode
 * probe is cached in mStatuBarType, so dark mode has no effect until light mode has succeeded
 * once. Status bar height is read reflectively from the framework's internal dimen resources,
 * checked against dp limits and cached in sStatusbarHeight. The virtual density setters affect the
 * fallback height only if they are called before the first height lookup.
 */
package com.quamero.jalnovan.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import androidx.core.view.ViewCompat
import java.lang.reflect.Field

object StatusBarHelper {

    @IntDef(STATUSBAR_TYPE_DEFAULT, STATUSBAR_TYPE_MIUI, STATUSBAR_TYPE_FLYME, STATUSBAR_TYPE_ANDROID6)
    @Retention(AnnotationRetention.SOURCE)
    annotation class StatusBarType

    private const val STATUSBAR_TYPE_DEFAULT = 0
    private const val STATUSBAR_TYPE_MIUI = 1
    private const val STATUSBAR_TYPE_FLYME = 2
    private const val STATUSBAR_TYPE_ANDROID6 = 3
    private var sTransparentValue: Int? = null
    /**
     * -1 means not yet computed. After initStatusBarHeight runs, the value is never -1 again,
     * though it may be 0 on tablets.
     */
    private var sStatusbarHeight = -1
    /**
     * -1f means unset. When it is set, initStatusBarHeight uses it instead of DisplayHelper.dp2px
     * to compute the fallback height.
     */
    private var sVirtualDensity = -1f
    private var sVirtualDensityDpi = -1f

    private const val STATUS_BAR_DEFAULT_HEIGHT_DP = 25

    /**
     * Remembers which light-mode path worked first. STATUSBAR_TYPE_DEFAULT means no probe has
     * succeeded yet.
     */
    @StatusBarType
    private var mStatuBarType = STATUSBAR_TYPE_DEFAULT

    /**
     * Builds a systemUiVisibility value from out plus whichever of the listed layout, fullscreen
     * and navigation bits are currently set on the decor view. Any other current bit, such as
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or SYSTEM_UI_FLAG_LAYOUT_STABLE, is dropped unless out
     * contains it.
     */
    private fun changeStatusBarModeRetainFlag(window: Window, out: Int): Int {
        var out = out
        out = retainSystemUiFlag(window, out, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        out = retainSystemUiFlag(window, out, View.SYSTEM_UI_FLAG_FULLSCREEN)
        out = retainSystemUiFlag(window, out, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        out = retainSystemUiFlag(window, out, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        out = retainSystemUiFlag(window, out, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        out = retainSystemUiFlag(window, out, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)

        return out
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun handleDisplayCutoutMode(window: Window?) {
        // Root insets are unavailable before the decor view is attached, so the cutout check is
        // deferred to an attach callback, which unregisters itself so that it runs once.
        val decorView = window!!.decorView
        if (decorView != null) {
            if (ViewCompat.isAttachedToWindow(decorView)) {
                realHandleDisplayCutoutMode(window, decorView)
            } else {
                decorView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                        realHandleDisplayCutoutMode(window, v)
                    }

                    override fun onViewDetachedFromWindow(v: View) {

                    }
                })
            }
        }
    }

    /**
     * Reads the internal status_bar_height dimen id by reflection, preferring
     * status_bar_height_large when DeviceHelper.isMeizu() holds. Any reflection failure is printed
     * and leaves the height unchanged until the fallback below.
     */
    private fun initStatusBarHeight(context: Context) {
        var `object`: Any? = null
        var field: Field? = null
        try {
            val localClass = Class.forName("com.android.internal.R\$dimen")
            `object` = localClass.newInstance()
            if (DeviceHelper.isMeizu()) {
                try {
                    field = localClass.getField("status_bar_height_large")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            if (field == null) {
                field = localClass.getField("status_bar_height")
            }



        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (field != null && `object` != null) {
            try {
                // The field holds a resource id, which is stringified and parsed back to an int
                // before its pixel size is resolved.
                val resId = Integer.parseInt(field!!.get(`object`)!!.toString())
                sStatusbarHeight = context.resources.getDimensionPixelSize(resId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }


        // On a tablet, a reading above the 25dp default is replaced by 0. Otherwise a missing,
        // non-positive or above-50dp value falls back to 25dp. With sVirtualDensity at 3.0, the
        // fallback is (int)(3.0*25+0.5) = 75 px.
        if (DeviceHelper.isTablet(context) && sStatusbarHeight > DisplayHelper.dp2px(context, STATUS_BAR_DEFAULT_HEIGHT_DP)) {
            sStatusbarHeight = 0
        } else if (sStatusbarHeight <= 0 || sStatusbarHeight > DisplayHelper.dp2px(context, 50)) {
            val density = StatusBarHelper.sVirtualDensity
            if (density == -1.0f) {
                sStatusbarHeight = DisplayHelper.dp2px(context, STATUS_BAR_DEFAULT_HEIGHT_DP)
            } else {
                sStatusbarHeight = (density * STATUS_BAR_DEFAULT_HEIGHT_DP + 0.5f).toInt()
            }
        }
    }

    /**

     * @return 状态栏高度
     */
    @JvmStatic
    fun getStatusbarHeight(context: Context): Int {
        // The height is computed on the first call and cached, so later calls ignore their
        // context.
        if (sStatusbarHeight == -1) {
            initStatusBarHeight(context)
        }
        return sStatusbarHeight
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun realHandleDisplayCutoutMode(window: Window, decorView: View) {
        // If no cutout is reported, the window keeps its current cutout mode. Otherwise
        // SHORT_EDGES lets content draw into the cutout area along the short edges.
        if (decorView.rootWindowInsets == null || decorView.rootWindowInsets.displayCutout == null) {
            return
        }
        val attributes = window.attributes
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = attributes
    }


    /**
     * Returns out with type ORed in only when every bit of type is currently set on the decor
     * view. For example, now = LAYOUT_FULLSCREEN, out = LAYOUT_STABLE and type = LAYOUT_FULLSCREEN
     * give LAYOUT_STABLE|LAYOUT_FULLSCREEN.
     */
    fun retainSystemUiFlag(window: Window, out: Int, type: Int): Int {
        var out = out
        val decorView = window.decorView
        val now = decorView.systemUiVisibility
        if (now and type == type) {
            out = out or type
        }
        return out
    }

    /**
     * 针对Flyme的“状态栏字体减色模式”，文字颜色将变成偏暗的样式，如果 dark true 黑色
     * @see .setStatusBarLightMode
     * @param dark
     * @return
     */
    fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        // Returns true only after the hidden fields were found and written back. Any exception
        // returns false, which lets setStatusBarLightMode fall through to its next path.
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag constant is static, hence getInt(null). The per-window flags are read
                // from lp, the bit is set or cleared, and lp is reassigned to window.attributes so
                // the window applies it.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                window.attributes = lp
                result = true
            } catch (ignored: Exception) {
            }

        }
        return result
    }

    /**
     * 针对MIUI的“状态栏字体减色模式”，文字颜色将变成偏暗的样式，
     * 如果 dark true 黑色
     * @see .setStatusBarLightMode
     * @param dark
     * @return
     */
    fun MIUISetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                darkModeFlag = field.getInt(layoutParams)
                // setExtraFlags takes a value and a mask. (flag, flag) sets the dark bit, while
                // (0, flag) clears only that bit and leaves the other extra flags alone.
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)//清除黑色字体
                }
                result = true
            } catch (ignored: Exception) {

            }

        }
        return result
    }

    fun getSVirtualDensity(): Float {
        return sVirtualDensity
    }

    fun getSVirtualDensityDpi(): Float {
        return sVirtualDensityDpi
    }

    /**
     * True when FLAG_FULLSCREEN is set in the window's layout params. Any exception is printed and
     * reported as not fullscreen.
     */
    fun isFullScreen(activity: Activity): Boolean {
        var isFull = false
        try {
            val params = activity.window.attributes
            if (params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0) {
                isFull = true
            }
            return isFull
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * setSVirtualDensity and setVirtualDensity write the same field, as do the two Dpi setters.
     */
    fun setSVirtualDensity(sVirtualDensity: Float) {
        StatusBarHelper.sVirtualDensity = sVirtualDensity
    }

    fun setSVirtualDensityDpi(sVirtualDensityDpi: Float) {
        StatusBarHelper.sVirtualDensityDpi = sVirtualDensityDpi
    }

    /**
     * 取消Flyme/MIUI/Android 6的“状态栏字体减色模式”，状态栏字体恢复为白色
     * @see .translucent
     * @see .translucent
     */
    fun setStatusBarDarkMode(activity: Activity) {
        // Only the path cached by a successful setStatusBarLightMode is reverted, so before that
        // this call does nothing.
        if (mStatuBarType == STATUSBAR_TYPE_DEFAULT) {
            return
        }
        if (mStatuBarType == STATUSBAR_TYPE_MIUI) {
            MIUISetStatusBarLightMode(activity.window, false)
        } else if (mStatuBarType == STATUSBAR_TYPE_FLYME) {
            FlymeSetStatusBarLightMode(activity.window, false)
        } else if (mStatuBarType == STATUSBAR_TYPE_ANDROID6) {
            // Rebuilding the flags from LAYOUT_STABLE drops SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, while
            // changeStatusBarModeRetainFlag keeps the current fullscreen and navigation bits.
            val window = activity.window
            val decorView = window.decorView
            //不再带上 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR，状态栏字体、icon颜色恢复为白色
            decorView.systemUiVisibility = changeStatusBarModeRetainFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    /**
     * 针对Flyme/MIUI的“状态栏字体减色模式”，文字颜色将变成偏暗的样式
     * @see .translucent
     * @see .translucent
     */
    fun setStatusBarLightMode(activity: Activity) {
        // Returns with no change when DeviceHelper.isZTKC2016() holds.
        if (DeviceHelper.isZTKC2016()) {
            return
        }
        // Once a path is cached, it is replayed directly and the probe is skipped.
        if (mStatuBarType != STATUSBAR_TYPE_DEFAULT) {
            setStatusBarLightMode(activity, mStatuBarType)
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        // The probe order is the MIUI reflection, then Flyme, then the API 23 flag, and the first
        // success is cached. Below API 23 with neither vendor path available, nothing changes and
        // the type stays default, so the probe repeats on the next call.
        if (MIUISetStatusBarLightMode(activity.window, true)) {
            mStatuBarType = STATUSBAR_TYPE_MIUI
        } else if (FlymeSetStatusBarLightMode(activity.window, true)) {
            mStatuBarType = STATUSBAR_TYPE_FLYME
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = activity.window
            val decorView = window.decorView
            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 能把statusbar上的字体颜色，icon颜色改成黑色，系统默认是白色
            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR M 就开始支持了，但是 M 之前还不存在
            decorView.systemUiVisibility = changeStatusBarModeRetainFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            mStatuBarType = STATUSBAR_TYPE_ANDROID6
        }
    }

    fun setVirtualDensity(density: Float) {
        sVirtualDensity = density
    }

    fun setVirtualDensityDpi(densityDpi: Float) {
        sVirtualDensityDpi = densityDpi
    }

    /**
     * hard code 这些手机不支持修改状态栏字体为黑色
     * @return
     */
    fun supportTransclentStatusBar6(): Boolean {
        // False when either DeviceHelper check holds, true otherwise.
        return !(DeviceHelper.isZUKZ1() || DeviceHelper.isZTKC2016())
    }

    fun translucent(activity: Activity) {
        // Passes a fixed default colour as colorOn5x.
        translucent(activity, 0x40000000)
    }

    /**
     * 沉浸状态栏
     * @param activity
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun translucent(activity: Activity, @ColorInt colorOn5x: Int) {
        val version = Build.VERSION.SDK_INT
        if (version < Build.VERSION_CODES.KITKAT) {
            return
        }
        // Cutout handling runs only when NotchHelper reports official support, and it happens
        // before any flag changes.
        if (NotchHelper.isNotchOfficialSupport()) {
            val window = activity.window
            handleDisplayCutoutMode(window)
        }
        // Below API 24, on Flyme below 8 or on MIUI below API 23, only FLAG_TRANSLUCENT_STATUS is
        // set and the method returns, so colorOn5x is not applied there.
        if (version < Build.VERSION_CODES.N && (DeviceHelper.isFlymeLowerThan(8) || DeviceHelper.isMIUI() && version < Build.VERSION_CODES.M)) {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            return
        }
        val window = activity.window
        val decorView = window.decorView

        // Existing visibility bits are kept and the layout-fullscreen and layout-stable bits are
        // added, so content draws behind the status bar with stable insets.
        var systemUiVisibility = decorView.systemUiVisibility
        systemUiVisibility = systemUiVisibility or
                (//布局延伸
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        decorView.systemUiVisibility = systemUiVisibility
        // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
        // because statusBarColor is painted only under those window flags.
        if (version >= Build.VERSION_CODES.M) {
            //api大于等于23时，设置status bar的颜色
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = colorOn5x
        } else {
            //api小于23时，同样设置status bar的颜色
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = colorOn5x
        }
    }

    /**
     * Reapplies the cached light-mode path without probing. STATUSBAR_TYPE_DEFAULT matches no
     * branch and does nothing.
     */
    private fun setStatusBarLightMode(activity: Activity, statuBarType: Int) {
        if (statuBarType == STATUSBAR_TYPE_MIUI) {
            MIUISetStatusBarLightMode(activity.window, true)
        } else if (statuBarType == STATUSBAR_TYPE_FLYME) {
            FlymeSetStatusBarLightMode(activity.window, true)
        } else if (statuBarType == StatusBarHelper.STATUSBAR_TYPE_ANDROID6) {
            val window = activity.window
            val decorView = window.decorView
            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 能把statusbar上的字体颜色，icon颜色改成黑色，系统默认是白色
            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR M 就开始支持了，但是 M 之前还不存在
            decorView.systemUiVisibility = changeStatusBarModeRetainFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
    }
}
