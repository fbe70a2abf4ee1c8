package cn.rallenex.util;

import android.util.Log;

import cn.rallenex.rmt.AppConfig;

public class AppLog {

    private static final String TAG = "rmt";

    public static void v(String msg) {
        if (AppConfig.LOGLEVLE <= Log.VERBOSE) Log.v(TAG, msg);
    }

    public static void d(String msg) {
        if (AppConfig.LOGLEVLE <= Log.DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (AppConfig.LOGLEVLE <= Log.INFO) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (AppConfig.LOGLEVLE <= Log.WARN) Log.w(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        if (AppConfig.LOGLEVLE <= Log.ERROR) Log.e(TAG, msg, tr);
    }
}
