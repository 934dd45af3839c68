/*
 * Collects activities in one static list through save; empty only clears the list and leaves the
 * activities themselves untouched.
 */
package com.prisatix.prisatix_dance.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存activity
 */

public class SaveActivity {
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void save(Activity activity) {
        activities.add(activity);
    }

    public static void empty() {
        activities.clear();
    }
}
