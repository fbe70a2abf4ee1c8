/*
 * A single shared instance installs itself as the default uncaught-exception handler. It logs each
 * crash with app and device details, then passes the crash on to the handler it replaced.
 */
package cn.rallenex.crash;

import android.content.Context;

import cn.rallenex.util.AppLog;

/**
 * 未捕获异常：记录日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips a repeated init; otherwise the handler would store itself as previous and call
        // itself endlessly on a crash.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLog.e("程序崩溃(" + CrashConstants.describe() + ") thread:" + thread.getName(), ex);
        if (previous != null) {
            // With no earlier handler, the exception is only logged, and the thread then ends.
            previous.uncaughtException(thread, ex);
        }
    }
}
