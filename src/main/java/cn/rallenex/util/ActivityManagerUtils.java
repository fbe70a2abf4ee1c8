/*
 * Keeps activities in the order added in one singleton list, so the last added counts as the top.
 * Callers must add and remove each activity themselves. removeAllActivity finishes every tracked
 * activity and empties the list.
 */
package cn.rallenex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已创建的Activity栈
 */
public class ActivityManagerUtils {

    private static final ActivityManagerUtils instance = new ActivityManagerUtils();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManagerUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void removeAllActivity() {
        // Loops over a copy so a removeActivity during finishing can't disturb the loop. clear
        // then drops every entry, even for activities not yet destroyed.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
