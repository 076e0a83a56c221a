/*
 * Posts high-priority system notifications and plays alert sounds: notify shows a message built
 * from a NotifiEntity, while showUnLoadNotify shows a fixed unload reminder. Both follow the same
 * sequence: derive a notification id from the clock, wrap tap and dismissal broadcasts to
 * NotificationBroadcastReceiver in PendingIntents, make sure a high-importance channel exists on
 * Android O and later, build and post the notification, then start a MediaPlayer. Both methods
 * share the single mMediaPlayer field, and each new sound replaces it.
 */
package com.quamero.jalnovan.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import androidx.core.app.NotificationCompat
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.NotifiEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.service.NotificationBroadcastReceiver

object NewMessageNotification {
    /**
     * Holds the player most recently created by either method; each alert sound overwrites this
     * reference.
     */
    var mMediaPlayer: MediaPlayer? = null

    fun notify(context: Context, entity: NotifiEntity) {
        // Whole minutes since the epoch, e.g. 1_700_000_000_000 ms / 1000 = 1_700_000_000 s,
        // toInt, / 60 = 28_333_333. Posting with an id that is already showing replaces that
        // notification, so two calls within the same minute share one slot.
        val mNotifyId = (System.currentTimeMillis() / 1000).toInt() / 60

        val intent =
            Intent(context, NotificationBroadcastReceiver::class.java)
        // The action string tells this tap broadcast apart from the dismissal broadcast built
        // below; TYPE carries the notification id and ENTITY the message.
        intent.action = "notification_clicked"
        intent.putExtra(NotificationBroadcastReceiver.TYPE, mNotifyId)
        intent.putExtra(NotificationBroadcastReceiver.ENTITY, entity)
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, which matches setAutoCancel
        // removing the notification after the first tap.
        val pendingIntentClick = PendingIntent.getBroadcast(
            context,
            mNotifyId,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val intentCancel =
            Intent(context, NotificationBroadcastReceiver::class.java).apply {
                action = "notification_cancelled"
                putExtra(NotificationBroadcastReceiver.TYPE, mNotifyId)
                putExtra(NotificationBroadcastReceiver.ENTITY, entity)
            }
        val pendingIntentCancel = PendingIntent.getBroadcast(
            context,
            mNotifyId,
            intentCancel,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val naviIntent = Intent()
        val fullScreenPendingIntent =
            PendingIntent.getBroadcast(context, 0, naviIntent, PendingIntent.FLAG_ONE_SHOT)


        // The app name becomes the channel name that users see in the system notification
        // settings.
        val appName = context.resources.getString(R.string.app_name)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; on those versions a notification posted to a channel id
        // that was never created is not shown, so the channel is created before building. Creating
        // an existing channel again is allowed and keeps any importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "hykc_msg_notify",
                appName,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The builder uses the same channel id; on devices below O the id is ignored and
        // setPriority decides heads-up behaviour instead.
        val builder = NotificationCompat.Builder(context, "hykc_msg_notify").apply {
            setSmallIcon(R.mipmap.ic_hykc_launcher)
                .setContentTitle(entity.title)
                .setContentText(entity.msg)
                .setContentIntent(pendingIntentClick) // 点击
                .setDeleteIntent(pendingIntentCancel) //移除
                .setDefaults(NotificationCompat.DEFAULT_ALL) //设置提醒方式，振动、闪光等等，这里为默认状态
                .setPriority(NotificationCompat.PRIORITY_HIGH) //高于其他消息，适用于重要来电，新消息等及时性的需求
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) //精密程度 ，这里全显示
                .setAutoCancel(true) //点击后自动取消消息状态
        }

        notificationManager.notify(mNotifyId, builder.build())


        val msgType = entity.msgType

        // The sound plays only when Repository.notifiSwitch is on and the message has msgType 3;
        // the visible notification is posted either way.
        if (Repository.notifiSwitch && msgType == NotifiEntity.Type.ORDER) {
            // MediaPlayer.create returns null if the resource cannot be prepared, and the ?.let
            // then skips playback.
            mMediaPlayer = MediaPlayer.create(context, R.raw.order_tips)
            mMediaPlayer?.let { player ->
                player.start()
                // Stopping and releasing once playback completes frees the player's native
                // resources.
                player.setOnCompletionListener { mp -> // 播放完成关闭MediaPlayer，回收资源
                    mp.stop()
                    mp.release()
                }
            }
        }

    }

    /**
     * Same flow as notify, but with an empty NotifiEntity, a fixed unload-reminder title and text,
     * its own channel, and a sound that does not depend on notifiSwitch.
     */
    fun showUnLoadNotify(context: Context) {

        val entity = NotifiEntity()
        // Derived the same way as in notify, so an unload reminder and a message posted in the
        // same minute get the same id, and the later one replaces the earlier.
        val mNotifyId = (System.currentTimeMillis() / 1000).toInt() / 60

        val appName = context.resources.getString(R.string.app_name)

        val intent =
            Intent(context, NotificationBroadcastReceiver::class.java)
        intent.action = "notification_clicked"
        intent.putExtra(NotificationBroadcastReceiver.TYPE, mNotifyId)
        intent.putExtra(NotificationBroadcastReceiver.ENTITY, entity)
        val pendingIntentClick = PendingIntent.getBroadcast(
            context,
            mNotifyId,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val intentCancel =
            Intent(context, NotificationBroadcastReceiver::class.java).apply {
                action = "notification_cancelled"
                putExtra(NotificationBroadcastReceiver.TYPE, mNotifyId)
                putExtra(NotificationBroadcastReceiver.ENTITY, entity)
            }

        val pendingIntentCancel = PendingIntent.getBroadcast(
            context,
            mNotifyId,
            intentCancel,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val naviIntent = Intent()
        val fullScreenPendingIntent =
            PendingIntent.getBroadcast(context, 0, naviIntent, PendingIntent.FLAG_ONE_SHOT)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A separate channel lets users mute or adjust unload reminders apart from message
        // notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "hykc_unload_notify",
                appName,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(context, "hykc_unload_notify").apply {
            setSmallIcon(R.mipmap.ic_hykc_launcher)
                .setContentTitle("卸货提醒")
                .setContentText("你有一条运单即将到达目的地")
                .setContentIntent(pendingIntentClick) // 点击
                .setDeleteIntent(pendingIntentCancel) //移除
                .setDefaults(NotificationCompat.DEFAULT_ALL) //设置提醒方式，振动、闪光等等，这里为默认状态
                .setPriority(NotificationCompat.PRIORITY_HIGH) //高于其他消息，适用于重要来电，新消息等及时性的需求
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setAutoCancel(true) //点击后自动取消消息状态
        }

        notificationManager.notify(mNotifyId, builder.build())

        // Unlike notify, this sound is not gated by Repository.notifiSwitch or a message type.
        mMediaPlayer = MediaPlayer.create(context, R.raw.unload_sound_tips)
        mMediaPlayer?.let { player ->
            player.start()
            player.setOnCompletionListener { mp -> // 播放完成关闭MediaPlayer，回收资源
                mp.stop()
                mp.release()
            }
        }
    }
}
