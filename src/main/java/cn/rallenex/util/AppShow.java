/*
 * Shows toasts through the application context, and progress dialogs tied to the given activity,
 * running every UI call on the main thread through onMain. Open dialogs are tracked in progresses
 * with the context that showed them. hideProgress uses this to close one screen's dialogs, and
 * hideAllProgress closes them all. setContext must run before any toast, which uses the stored
 * context.
 */
package cn.rallenex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 提示工具类：Toast与进度框，可在任意线程调用
 */
public class AppShow {

    private static Context context;
    //显示中的进度框及其所在界面
    private static final Map<ProgressDialog, Context> progresses = new LinkedHashMap<>();

    public static void setContext(Context c) {
        // The application context is stored, so toasts keep no reference to an activity.
        context = c.getApplicationContext();
    }

    public static void toastShow(int resId) {
        onMain(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }

    public static void toastShow(String msg) {
        onMain(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showProgress(Context activity, int msgResId) {
        onMain(() -> show(activity, activity.getString(msgResId)));
    }

    public static void showSmallProgress(Context activity) {
        onMain(() -> show(activity, null));
    }

    public static void hideProgress(Context activity) {
        onMain(() -> {
            // Loops over a copy of the keys because dismiss and the dismiss listener both remove
            // entries. Contexts are matched by identity.
            for (ProgressDialog dialog : new ArrayList<>(progresses.keySet())) {
                if (progresses.get(dialog) == activity) {
                    dismiss(dialog);
                }
            }
        });
    }

    public static void hideAllProgress() {
        onMain(() -> {
            for (ProgressDialog dialog : new ArrayList<>(progresses.keySet())) {
                dismiss(dialog);
            }
        });
    }

    private static void show(Context activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        // showSmallProgress passes a null message, giving a dialog with no text.
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        // Also removes the entry when the dialog closes another way, so the map lists only open
        // dialogs.
        dialog.setOnDismissListener(d -> progresses.remove(dialog));
        progresses.put(dialog, activity);
        dialog.show();
    }

    private static void dismiss(ProgressDialog dialog) {
        // Removed before dismissing, so the entry goes even if the dismiss throws.
        progresses.remove(dialog);
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            //所在界面已销毁
            AppLog.w("progress dialog already detached");
        }
    }

    private static void onMain(Runnable r) {
        // On the main thread the call runs at once; otherwise it is posted to the main looper and
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
