/*
 * Calls LocationSDKUtils.send on the IntentService worker thread for each alarm intent, printing
 * and swallowing any Exception so one failed send ends quietly.
 */
package com.quamero.jalnovan.service

import android.app.IntentService
import android.content.Intent
import com.quamero.jalnovan.utils.LocationSDKUtils
import com.quamero.jalnovan.utils.LogUtil

class AlarmIntentService : IntentService("AlarmIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        LogUtil.d("AlarmIntentService", "AlarmIntentService onHandleIntent invoke")
        try {
            LocationSDKUtils.send(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
