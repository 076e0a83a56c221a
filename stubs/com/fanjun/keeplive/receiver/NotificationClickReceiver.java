// Stand-in for KeepLive: passes a tap on the keep-alive notification to the configured listener.
package com.fanjun.keeplive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fanjun.keeplive.KeepLive;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String CLICK_NOTIFICATION = "CLICK_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CLICK_NOTIFICATION.equals(intent.getAction()) && KeepLive.foregroundNotification != null
                && KeepLive.foregroundNotification.getForegroundNotificationClickListener() != null) {
            KeepLive.foregroundNotification.getForegroundNotificationClickListener().foregroundNotificationClick(context, intent);
        }
    }
}
