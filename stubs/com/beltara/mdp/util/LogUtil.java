// Stand-in for the ALCT SDK: its log helper.
package com.beltara.mdp.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MDP";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
