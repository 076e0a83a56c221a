// Stand-in for KeepLive: startWork starts a plain foreground service (LocalService) that shows
// the configured notification and reports onWorking / onStop to the KeepLiveService.
package com.fanjun.keeplive;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;
import com.fanjun.keeplive.service.LocalService;

public final class KeepLive {

    public enum RunMode { ENERGY, ROGUE }

    public static ForegroundNotification foregroundNotification;
    public static KeepLiveService keepLiveService;
    public static RunMode runMode;

    private KeepLive() {
    }

    public static void startWork(Application application, RunMode mode, ForegroundNotification notification,
                                 KeepLiveService service) {
        runMode = mode;
        foregroundNotification = notification;
        keepLiveService = service;
        Intent intent = new Intent(application, LocalService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }
}
