/*
 * Checks one runtime permission and asks for it when it is missing; the outcome of the request
 * reaches the activity later in onRequestPermissionsResult.
 */
package cn.rallenex.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * 已授权返回true；未授权时以请求码17申请，返回false
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A false return only means the request was sent, not that it was refused.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 17);
        return false;
    }
}
