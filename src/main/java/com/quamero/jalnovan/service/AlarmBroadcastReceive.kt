/*
 * Receives the alarm scheduled by AlarmHelper and hands the work to AlarmIntentService, ignoring
 * any broadcast whose context or intent is null.
 */
package com.quamero.jalnovan.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quamero.jalnovan.utils.LogUtil

class AlarmBroadcastReceive : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.d("AlarmBroadcastReceive", "AlarmBroadcastReceive onReceive")
        if (context != null && intent != null) {
            val alarmIntent = Intent(context, AlarmIntentService::class.java)
            // Starting a service moves the work off the receiver, which must return quickly.
            context.startService(alarmIntent)
        }
    }
}
