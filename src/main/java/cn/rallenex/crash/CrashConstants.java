/*
 * Keeps the app package and version name for crash logs. loadFromContext fills them; until it
 * runs, describe reports both as empty strings.
 */
package cn.rallenex.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 崩溃日志中记录的应用与设备信息
 */
public class CrashConstants {

    static String appPackage = "";
    static String appVersion = "";

    public static void loadFromContext(Context context) {
        appPackage = context.getPackageName();
        try {
            appVersion = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version empty instead of throwing.
            appVersion = "";
        }
    }

    static String describe() {
        return appPackage + " " + appVersion + ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL;
    }
}
