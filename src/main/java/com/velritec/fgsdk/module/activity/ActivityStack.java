/*
 * Maps each activity's class name to its latest instance, so getActivity finds at most one
 * instance per class.
 */
package com.velritec.fgsdk.module.activity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The live SDK activities by class name, kept by FGSDKApi.onCreate and onDestroy.
 */
public class ActivityStack {

    private static final Map<String, Activity> activities = new HashMap<>();

    public static void add(Activity activity) {
        activities.put(activity.getClass().getName(), activity);
    }

    public static void remove(Activity activity) {
        // The two-argument remove drops the entry only while it still maps to this instance, so
        // destroying an older instance keeps a newer one registered.
        activities.remove(activity.getClass().getName(), activity);
    }

    public static Activity getActivity(String className) {
        return activities.get(className);
    }
}
