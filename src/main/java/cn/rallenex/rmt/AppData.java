/*
 * Keeps one application-wide Context; getContext returns null until init runs.
 */
package cn.rallenex.rmt;

import android.content.Context;

/**
 * 应用数据：保存Application的Context
 */
public class AppData {

    private static Context context;

    public static void init(Context c) {
        // Stores the application context, never the Activity or Service passed in.
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
