package com.telmelio.servermonitorplus.util;

import com.telmelio.servermonitorplus.ServerMonitorPlus;

/**
 * The app's log calls, over android.util.Log. Debug, info and verbose lines are written only while
 * ServerMonitorPlus.ENABLE_DEBUG is set; errors always are. The one-argument forms use the app tag.
 */
public class Log {

    private static final String TAG = "ServerMonitorPlus";

    public static void v(String msg) {
        if (ServerMonitorPlus.ENABLE_DEBUG) android.util.Log.v(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (ServerMonitorPlus.ENABLE_DEBUG) android.util.Log.d(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (ServerMonitorPlus.ENABLE_DEBUG) android.util.Log.i(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
