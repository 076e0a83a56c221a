// Stand-in for the hdgq freight location SDK (it reports trips to a national freight platform
// that cannot be reached here). Every call is recorded; answers come on the main looper through
// the same listeners. auth succeeds when app id, secure code and account are all given; the
// other calls need a successful auth first (else "888889", the code the app re-authenticates on)
// and answer success with the shipping notes given, each with the send interval of the setting
// hdgq.interval (ms, default 60000) where it had none. start/restart mark notes as tracked,
// pause/stop as not and answer with the notes still tracked (the app keeps those as its batch).
package com.hdgq.locationlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationOpenApi {
    private static final String NOT_AUTHENTICATED = "888889";
    private static final String BAD_AUTH_PARAMS = "100001";

    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, ShippingNoteInfo> TRACKED = Collections.synchronizedMap(new LinkedHashMap<String, ShippingNoteInfo>());
    private static Handler main;
    private static boolean authenticated;

    private LocationOpenApi() {
    }

    /** The calls made so far, oldest first, e.g. "start car=… driver=… remark=… notes=[…]". */
    public static List<String> getRecordedCalls() {
        return new ArrayList<>(CALLS);
    }

    /** Waybill numbers being tracked (started or restarted, not paused or stopped). */
    public static Set<String> getTrackedNotes() {
        return new LinkedHashSet<>(TRACKED.keySet());
    }

    private static synchronized void post(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.i("LocationOpenApi", call);
    }

    public static void init(Context context) {
        record("init");
    }

    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, final OnResultListener listener) {
        record("auth appId=" + appId + " account=" + enterpriseSenderCode + " environment=" + environment);
        final boolean ok = notEmpty(appId) && notEmpty(appSecurity) && notEmpty(enterpriseSenderCode);
        if (ok) {
            authenticated = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onSuccess(new ArrayList<ShippingNoteInfo>());
                } else {
                    listener.onFailure(BAD_AUTH_PARAMS, "app id, secure code and account are required");
                }
            }
        });
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        trip("start", vehicleNumber, driverName, remark, notes, true, listener);
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] notes, OnResultListener listener) {
        trip("restart", vehicleNumber, driverName, remark, notes, true, listener);
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        trip("pause", vehicleNumber, driverName, remark, notes, false, listener);
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnResultListener listener) {
        trip("stop", vehicleNumber, driverName, remark, notes, false, listener);
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, final OnSendResultListener listener) {
        record(describe("send", vehicleNumber, driverName, remark, notes));
        final List<ShippingNoteInfo> list = withInterval(notes);
        final boolean ok = authenticated;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onSuccess(list);
                } else {
                    listener.onFailure(NOT_AUTHENTICATED, "not authenticated", list);
                }
            }
        });
    }

    private static void trip(String call, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, boolean track, final OnResultListener listener) {
        record(describe(call, vehicleNumber, driverName, remark, notes));
        final List<ShippingNoteInfo> list = withInterval(notes);
        final boolean ok = authenticated;
        if (ok) {
            for (ShippingNoteInfo n : list) {
                if (track) {
                    TRACKED.put(n.getShippingNoteNumber(), n);
                } else {
                    TRACKED.remove(n.getShippingNoteNumber());
                }
            }
        }
        final List<ShippingNoteInfo> answer = track ? list : new ArrayList<>(TRACKED.values());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onSuccess(answer);
                } else {
                    listener.onFailure(NOT_AUTHENTICATED, "not authenticated");
                }
            }
        });
    }

    private static List<ShippingNoteInfo> withInterval(ShippingNoteInfo[] notes) {
        long interval = Long.parseLong(System.getProperty("hdgq.interval", "60000"));
        List<ShippingNoteInfo> list = new ArrayList<>();
        if (notes != null) {
            for (ShippingNoteInfo n : notes) {
                if (n == null) {
                    continue;
                }
                if (n.getInterval() <= 0) {
                    n.setInterval(interval);
                }
                list.add(n);
            }
        }
        return list;
    }

    private static String describe(String call, String vehicleNumber, String driverName, String remark, ShippingNoteInfo[] notes) {
        return call + " car=" + vehicleNumber + " driver=" + driverName + " remark=" + remark
                + " notes=" + (notes == null ? "[]" : Arrays.toString(notes));
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
