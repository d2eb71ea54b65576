/*
 * A static register of open activities, oldest first. Activities add and remove themselves through
 * these calls, and each entry stays referenced until removeActivity.
 */
package com.ys.module.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, oldest first.
 */
public class ActivityCollectorUtils {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * An open activity of exactly this class.
     */
    public static boolean isActivityExist(Class<?> clazz) {
        for (Activity activity : activities) {
            // Matches the exact class only, so subclasses do not count, and skips activities that
            // are finishing.
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static Activity getLastActivity() {
        // Gives the most recently added activity, or null when none is registered.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every open activity but those of the given class.
     */
    public static void finishOther(Class<?> clazz) {
        // Works on a copy so the list can change while activities finish. Every instance of the
        // given class stays open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != clazz) {
                activity.finish();
            }
        }
    }
}
