/*
 * Counts the activities between onStart and onStop, and the app counts as foreground while that
 * count is above zero. Counting start and stop rather than resume keeps the count above zero while
 * one activity hands over to another, since the next one starts before the previous one stops.
 */
package com.belvidex.firebase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any activity of the app is started, that is, whether the app is in the foreground.
 */
public class AppStateDetector implements Application.ActivityLifecycleCallbacks {

    private static AppStateDetector instance;

    private int startedActivities = 0;

    public static void register(Application application) {
        // Only the first call registers, so repeat calls cannot add a second callback that would
        // count every start twice.
        if (instance == null) {
            instance = new AppStateDetector();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Null until register has been called.
     */
    public static AppStateDetector getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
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
