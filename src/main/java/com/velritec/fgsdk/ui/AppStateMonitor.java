/*
 * Counts the started activities of the whole Application. The count reaching 0 means background,
 * and the next start after that means foreground.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app goes to the background (its last started activity stops) and when it comes
 * back (an activity starts again).
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    public interface StateListener {
        void onForeground();

        void onBackground();
    }

    private StateListener listener;
    private int started;
    /**
     * False at first, so the app's very first start reports nothing.
     */
    private boolean background;

    /**
     * Must be registered before any activity starts; a stop seen without its start pushes the
     * count below 0.
     */
    public void register(Application application, StateListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and no background is reported.
        if (started++ == 0 && background) {
            background = false;
            listener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            background = true;
            listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
