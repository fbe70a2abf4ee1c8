/*
 * Application-wide activity callbacks: each created activity is registered with
 * ActivityManagerUtils and removed when destroyed, and current tracks the last resumed one.
 */
package cn.rallenex.rmt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.rallenex.util.ActivityManagerUtils;

/**
 * 监听Activity生命周期：登记到ActivityManagerUtils，记录当前显示的Activity
 */
public class ActivityLifecycleImp implements Application.ActivityLifecycleCallbacks {

    /**
     * Isn't cleared on pause or stop, so it can name an activity in the background until another
     * resumes or it is destroyed.
     */
    private Activity current;

    public Activity getCurrent() {
        return current;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityManagerUtils.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityManagerUtils.getInstance().removeActivity(activity);
        // Clears only when the destroyed activity is current, so destroying a background one
        // leaves the foreground activity in place.
        if (current == activity) {
            current = null;
        }
    }
}
