/*
 * Holds open activities in push order; popAllActivity finishes each while iterating a copy, so
 * removals made during finishing can't disturb the loop, then clears the list.
 */
package com.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, oldest first.
 */
public class ActivityManager {

    private final List<Activity> activities = new ArrayList<>();

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public void popAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
