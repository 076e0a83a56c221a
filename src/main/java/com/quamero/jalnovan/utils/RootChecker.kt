/*
 * Decides whether the device appears rooted by combining independent heuristics: known
 * root-manager packages, su binaries and Magisk paths on disk, a which su lookup, test-keys build
 * tags and debug-related system properties. Most checks catch their own errors and report false on
 * failure, so only a positive signal flips the result.
 */
package com.quamero.jalnovan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

object RootChecker {

    /**
     * 是否在设备上安装了 root 应用
     */
    private fun checkRootApps(context: Context): Boolean {
        // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
        // return means the package is installed; any throwable counts as not installed.
        val rootApps = listOf(
            "com.topjohnwu.magisk",        // Magisk
            "com.kingroot.kinguser",       // KingRoot
            "com.kingo.root",              // KingoRoot
            "com.noshufou.android.su",     // Superuser
            "eu.chainfire.supersu",        // SuperSU
            "me.phh.superuser",            // SuperUser (alternate)
            "com.android.vending.billing.InAppBillingService.COIN" // 某些 hack 工具也可能伪装
        )

        // The loop stops at the first installed package found.
        for (app in rootApps) {
            try {
                context.packageManager.getPackageInfo(app, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: Throwable) {
                // not installed
            }
        }
        return false
    }

    /**
     * 是否存在 Magisk 相关目录或者文件（简单文件判断）
     */
    private fun checkMagisk(): Boolean {
        // File.exists is true for files and directories alike and returns false when the path
        // cannot be accessed.
        val possiblePaths = listOf(
            "/sbin/.magisk",
            "/data/adb/magisk"
        )
        for (p in possiblePaths) {
            if (File(p).exists()) return true
        }
        return false
    }

    /**
     * 是否存在常见的 su 路径
     */
    private fun checkRootFiles(): Boolean {
        // /data/adb/magisk repeats a checkMagisk path, so this scan alone also catches it.
        val paths = listOf(
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su",
            "/data/adb/magisk" // magisk dir
        )
        for (p in paths) {
            if (File(p).exists()) return true
        }
        return false
    }

    /**
     * 尝试使用 which su（或 Runtime 执行），注意需要 try-catch
     */
    private fun checkSuCommand(): Boolean {
        return try {
            // The argument array runs which directly, without a shell; if which cannot be started,
            // exec throws, which maps to false. which prints a path only when su is on PATH, so
            // any first line means found and no output gives null.
            val process = Runtime.getRuntime().exec(arrayOf("which", "su"))
            try {
                process.inputStream.bufferedReader().use { reader ->
                    val result = reader.readLine()
                    result != null
                }
            } finally {
                process.destroy()
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * system build tags 包含 test-keys 有时表示非官方 ROM / root
     */
    private fun checkTestKeys(): Boolean {
        // Build.TAGS can be null on some builds, hence the null check before contains.
        val tags = Build.TAGS
        return tags != null && tags.contains("test-keys")
    }

    /**
     * 系统属性检查（有时被修改）
     */
    @SuppressLint("PrivateApi")
    private fun checkSystemProps(): Boolean {
        // Each property is compared with the value listed here, and a single match reports root.
        val props = mapOf(
            "ro.debuggable" to "1",
            "service.adb.root" to "1",
            "ro.secure" to "0"
        )
        return try {
            // SystemProperties is a hidden class reached by reflection; get(String) returns an
            // empty string for unset keys, which never matches. A missing class or method, or
            // denied access, returns false.
            val clazz = Class.forName("android.os.SystemProperties")
            val get = clazz.getMethod("get", String::class.java)
            for ((key, expected) in props) {
                // as? yields null for a non-String result, and null?.trim() is null, which matches
                // no expected value.
                val value = get.invoke(null, key) as? String
                if (value?.trim() == expected) {
                    return true
                }
            }
            false
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 检查是否对 /system 可写（root 或 magisk 可能会使 /system 可写）
     */
    private fun checkSystemWriteable(): Boolean {
        // Checks /system first and falls back to /system/app; canWrite reports whether this
        // process may write the path.
        return try {
            val f = File("/system")
            if (f.canWrite()) return true
            val f2 = File("/system/app")
            f2.canWrite()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 主入口：任意关键指标为真即认为设备已 root
     */
    fun isDeviceRooted(context: Context): Boolean {
        // Short-circuit or: the checks run in this order and stop at the first true, so later ones
        // such as the package scan and reflection run only when the earlier ones find nothing.
        return checkRootFiles() || checkSuCommand() || checkTestKeys() || checkMagisk() || checkRootApps(context) || checkSystemProps()
    }
}
