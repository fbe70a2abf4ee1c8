/*
 * Answers whether an active network is connected; setContext must run before isNetworkAvailable,
 * which reads the stored context.
 */
package cn.rallenex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkAvailable {

    private static Context context;

    public static void setContext(Context c) {
        // The application context is stored so this static field does not keep an activity alive.
        context = c.getApplicationContext();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
