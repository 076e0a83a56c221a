// Stand-in for the ALCT express SDK (its location service reports to the ALCT platform, which
// cannot be reached here). The calls are recorded; startLocationService starts tracking for a
// driver code (answering "started" through the callback on the main looper, or "failed" for an
// empty code) and stopLocationService ends it.
package com.express.mdp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Api {
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static volatile String runningDriverCode;

    /** The calls made so far, oldest first. */
    public static List<String> getRecordedCalls() {
        return new ArrayList<>(CALLS);
    }

    /** The driver code being tracked, or null. */
    public static String getRunningDriverCode() {
        return runningDriverCode;
    }

    public static boolean startLocationService(Context context, String driverCode, final Callback callback) {
        CALLS.add("startLocationService driverCode=" + driverCode);
        Log.i("ExpressApi", "startLocationService " + driverCode);
        final boolean ok = driverCode != null && !driverCode.isEmpty();
        if (ok) {
            runningDriverCode = driverCode;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(ok ? "started" : "failed");
                }
            }
        });
        return ok;
    }

    public static void stopLocationService() {
        CALLS.add("stopLocationService");
        Log.i("ExpressApi", "stopLocationService");
        runningDriverCode = null;
    }
}
