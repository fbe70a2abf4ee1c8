/*
 * Finds the current process name and kills this app's other processes. Both scan the
 * running-process list that runningProcesses gets from the system ActivityManager. A null list is
 * swapped for an empty one, so both loops do nothing when the system reports no processes.
 */
package cn.rallenex.rmt;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Collections;
import java.util.List;

public class OsUtils {

    /**
     * 当前进程名，取不到时为应用的默认进程名
     */
    public static String getProcessName(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            // An entry matching this pid but with a null name is skipped, which leads to the
            // application's default name below.
            if (info.pid == Process.myPid() && info.processName != null) {
                return info.processName;
            }
        }
        return context.getApplicationInfo().processName;
    }

    /**
     * 结束本应用的其他进程，当前进程不结束
     */
    public static void killAllPid(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            // Only processes with this app's uid are killed, and the calling process is left
            // running.
            if (info.uid == Process.myUid() && info.pid != Process.myPid()) {
                Process.killProcess(info.pid);
            }
        }
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        return list != null ? list : Collections.emptyList();
    }
}
