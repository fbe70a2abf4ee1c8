/*
 * Writes to one tag only when a message's level is at or above AppConfig.LOG_LEVEL, using Log's
 * constants, which rise from VERBOSE to ERROR. For example, a LOG_LEVEL of Log.WARN keeps w and e
 * and drops v, d and i.
 */
package cn.rallenex.util;

import android.util.Log;

import cn.rallenex.rmt.AppConfig;

public class AppLog {

    private static final String TAG = "rmt";

    public static void v(String msg) {
        if (AppConfig.LOG_LEVEL <= Log.VERBOSE) Log.v(TAG, msg);
    }

    public static void d(String msg) {
        if (AppConfig.LOG_LEVEL <= Log.DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (AppConfig.LOG_LEVEL <= Log.INFO) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (AppConfig.LOG_LEVEL <= Log.WARN) Log.w(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        if (AppConfig.LOG_LEVEL <= Log.ERROR) Log.e(TAG, msg, tr);
    }
}
