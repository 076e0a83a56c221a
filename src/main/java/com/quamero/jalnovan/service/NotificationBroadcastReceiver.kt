/*
 * Handles taps and dismissals of the app's notifications. It first cancels the notification whose
 * id arrives in the type extra. For notification_clicked it routes according to the NotifiEntity
 * extra: in the foreground it opens the message list, a web page or the party message centre
 * directly; in the background it starts SplashActivity with the entity's url, msgType and
 * waybillOtherId as extras. notification_cancelled only logs.
 */
package com.quamero.jalnovan.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.quamero.jalnovan.activity.MyMsgActivity
import com.quamero.jalnovan.activity.PartyMsgCenterActivity
import com.quamero.jalnovan.activity.SingleWebActivity
import com.quamero.jalnovan.activity.SplashActivity
import com.quamero.jalnovan.entity.NotifiEntity
import com.quamero.jalnovan.utils.SystemUtil

/**
 * 通知监听广播接收器
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Extra keys for the serialized NotifiEntity and the notification id; senders must use
         * these same names.
         */
        val ENTITY = "entity"
        val TYPE = "type"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("onReceive", "onReceive")
        val action = intent?.action

        //获取通知栏id
        val notifyId: Int? = intent?.getIntExtra(TYPE, -1)
        // The cast to a nullable type gives null when the intent or the extra is missing, but an
        // extra of another type throws.
        val notificationEntity = intent?.getSerializableExtra(ENTITY) as NotifiEntity?

        //根据上面获取的消息id来取消特定消息
        if (notifyId == null || notifyId != -1) {
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notifyId != null) {
                notificationManager.cancel(notifyId)
            }
        }

        //消息被点击的情况下
        if (action == "notification_clicked") {
            Log.e("onReceive", "notification_clicked")
            Log.e("isForeground", "" + SystemUtil.isForeground(context))
            //程序在前台运行
            if (SystemUtil.isForeground(context)) {
                // Without an entity there is nothing to route, so the click ends here.
                notificationEntity ?: return
                // A waybillOtherId opens the message list, and the url checks below can start a
                // second activity for the same click.
                if (notificationEntity.waybillOtherId != null) {
                    val myMsgIntent = Intent(context, MyMsgActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver
                    // context rather than an activity.
                    myMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(myMsgIntent)
                }

                // For non-party messages an empty url opens MyMsgActivity and a non-empty one
                // opens SingleWebActivity with that url.
                if (TextUtils.isEmpty(notificationEntity.url) && notificationEntity.msgType != NotifiEntity.Type.PARTY_MSG) {
                    val myMsgIntent = Intent(context, MyMsgActivity::class.java)
                    myMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(myMsgIntent)
                } else if (!TextUtils.isEmpty(notificationEntity.url) && notificationEntity.msgType != NotifiEntity.Type.PARTY_MSG) {
                    val myMsgIntent = Intent(context, SingleWebActivity::class.java)
                    myMsgIntent.putExtra("url", notificationEntity.url)
                    myMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(myMsgIntent)
                }

                // For PARTY_MSG an empty url opens PartyMsgCenterActivity and a non-empty one
                // opens SingleWebActivity with that url; for example, a party message with no url
                // lands in the party message centre.
                if (TextUtils.isEmpty(notificationEntity.url) && notificationEntity.msgType == NotifiEntity.Type.PARTY_MSG) {
                    val myMsgIntent = Intent(context, PartyMsgCenterActivity::class.java)
                    myMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(myMsgIntent)
                } else if (!TextUtils.isEmpty(notificationEntity.url) && notificationEntity.msgType == NotifiEntity.Type.PARTY_MSG) {
                    val myMsgIntent = Intent(context, SingleWebActivity::class.java)
                    myMsgIntent.putExtra("url", notificationEntity.url)
                    myMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(myMsgIntent)
                }
            } else {//程序在后台运行
                notificationEntity ?: return
                // Instead of choosing a screen here, it hands the routing fields to SplashActivity
                // as extras.
                val splashIntent = Intent(context, SplashActivity::class.java)
                splashIntent.putExtra("url", notificationEntity.url)
                splashIntent.putExtra("msgType", notificationEntity.msgType)
                splashIntent.putExtra("waybillOtherId", notificationEntity.waybillOtherId)
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(splashIntent)
            }
        }
        //消息被删除或取消的情况下
        if (action == "notification_cancelled") {
            Log.e("onReceive", "notification_cancelled")
        }
    }
}
