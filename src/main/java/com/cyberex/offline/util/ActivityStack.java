/*
 * Keeps a process-wide static list of activities so that all of them can be finished together.
 * Activities join with push, which ignores repeats, and leave with remove. finishAll asks each
 * running entry to finish but does not clear the list, so entries stay until remove is called.
 */
package com.cyberex.offline.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static void push(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static List<Activity> activities = new ArrayList<Activity>();

    public static void finishAll() {
        for (Activity a : activities) {
            // Skips activities that are already finishing or destroyed, so finish is not requested
            // a second time.
            if (!a.isFinishing() && !a.isDestroyed()) {
                a.finish();
            }
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
