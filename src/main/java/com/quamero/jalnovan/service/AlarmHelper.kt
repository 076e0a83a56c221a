/*
 * Schedules a one-shot wake-up alarm that fires interval milliseconds from now and is delivered as
 * a broadcast to AlarmBroadcastReceive. The request code is fixed at 0 and FLAG_UPDATE_CURRENT is
 * set, so calling it again replaces the pending alarm rather than adding a second one.
 */
package com.quamero.jalnovan.service

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock

/**
 * 描述：闹钟助手类
 */
object AlarmHelper {

    @SuppressLint("WrongConstant")
    fun startAlarm(context: Context, interval: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Elapsed realtime counts deep sleep and ignores wall-clock changes; for example, an
        // interval of 60000 fires about one minute later.
        val triggerTime = SystemClock.elapsedRealtime() + interval
        val alarmIntent = Intent(context, AlarmBroadcastReceive::class.java)
        alarmIntent.setPackage(context.packageName)
        val pendingIntent =
                PendingIntent.getBroadcast(
                        context,
                        0,
                        alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT)
        // M and later can fire even in Doze, KitKat to L get exact timing, and older releases use
        // plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerTime,
                    pendingIntent)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent)
        }
    }


}
