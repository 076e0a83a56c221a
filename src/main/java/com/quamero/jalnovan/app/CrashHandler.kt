/*
 * Writes each uncaught exception's stack trace, with the time, thread name, device model and SDK
 * level, to Logcat and to a timestamped file under files/crash. It then passes the exception on to
 * whichever handler was the default before init. init installs the one shared instance from
 * newInstance as the process default and keeps the application context that the file write needs.
 */
package com.quamero.jalnovan.app

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 全局未捕获异常处理：把崩溃信息写入日志和 files/crash 目录下的文件，再交给原来的处理器。
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var context: Context? = null
    /**
     * Null when there was no earlier default, and then the exception goes no further than the
     * report.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(ctx: Context) {
        context = ctx.applicationContext
        // A second init (the singleton outlives an Application) must not make it its own fallback.
        Thread.getDefaultUncaughtExceptionHandler().takeIf { it !== this }?.let { defaultHandler = it }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
            val report = "time=$time\nthread=${t.name}\nmodel=${Build.MODEL}\nsdk=${Build.VERSION.SDK_INT}\n$sw"
            Log.e(TAG, report)
            context?.let {
                val dir = File(it.filesDir, "crash")
                // The mkdirs result is not checked; if the write fails, the catch below swallows
                // it.
                dir.mkdirs()
                File(dir, "crash-${System.currentTimeMillis()}.log").writeText(report)
            }
        } catch (ignored: Exception) {
        }
        // Outside the try, so the earlier handler still runs even when the report could not be
        // written.
        defaultHandler?.uncaughtException(t, e)
    }

    companion object {
        private const val TAG = "CrashHandler"
        private val INSTANCE by lazy { CrashHandler() }

        fun newInstance(): CrashHandler = INSTANCE
    }
}
