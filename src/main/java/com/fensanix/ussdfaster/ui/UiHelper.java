/*
 * Thin wrappers that report an activity's start and stop to the EasyTracker analytics tracker;
 * each activity calls them from onStart and onStop in pairs.
 */
package com.fensanix.ussdfaster.ui;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class UiHelper {
    public static void onStartAnalytics(Activity activity)
    {
        EasyTracker.getInstance(activity).activityStart(activity);
    }

    public static void onStopAnalytics(Activity activity)
    {
        EasyTracker.getInstance(activity).activityStop(activity);
    }
}
