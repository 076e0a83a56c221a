// Stand-in for the X5/TBS SDK entry point (com.tencent.smtt.sdk.QbSdk, from
// com.tencent.tbs:tbssdk): keeps the settings, downloads no browser core and reports through the
// callback, on the main looper, that the system WebView is in use. Written from the project's
// callers only.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** Settings from the last initTbsSettings call. */
    public static volatile Map<String, Object> tbsSettings = Collections.emptyMap();
    /** Context of the last initX5Environment call. */
    public static volatile Context environmentContext;

    public static void initTbsSettings(Map<String, Object> settings) {
        tbsSettings = settings == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(settings));
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        environmentContext = context;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                // false: no X5 core, pages are shown by the system WebView
                callback.onViewInitFinished(false);
            }
        });
    }
}
