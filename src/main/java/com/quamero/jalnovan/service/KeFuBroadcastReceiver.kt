/*
 * Shows a short toast for each non-null intent, then logs the eventName and jsonTicket extras if
 * they are present. createNotification builds a high-priority notification on the kefu_msg_notify
 * channel under fixed id 8. On Android O and later it registers that channel first.
 */
package com.quamero.jalnovan.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.quamero.jalnovan.R

class KeFuBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // The toast appears before the extras are read, whether or not either extra is present.
        Toast.makeText(context, "KeFuBroadcastReceiver", Toast.LENGTH_SHORT).show()
        if (intent.hasExtra("eventName"))
            Log.e("KeFuReceive", "KeFuReceive eventName is ${intent.getStringExtra("eventName")}")
        if (intent.hasExtra("jsonTicket")) {
            val jsonTicket = intent.getStringExtra("jsonTicket")
            Log.e("KeFuReceive", "KeFuReceive jsonTicket is $jsonTicket")
        }

    }

    private fun createNotification(context: Context, title: String, msg: String?) {
        // Because the id is fixed, each new notification replaces the one shown before.
        val id = 8

        var CHANNEL_ID = "kefu_msg_notify"

        val name: CharSequence =
                context.resources.getString(R.string.app_name) + "客服"
        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from O onward, and the builder refers to the channel by id; creating
        // it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var importance = NotificationManager.IMPORTANCE_HIGH
            //NotificationChannel 仅android8.0以上可用
            val mChannelOne = NotificationChannel(CHANNEL_ID, name, importance)
            notificationManager.createNotificationChannel(mChannelOne)
        }
        val mBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, CHANNEL_ID)


        mBuilder.setSmallIcon(R.mipmap.ic_hykc_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true)

        notificationManager.notify(id, mBuilder.build())
    }

}
