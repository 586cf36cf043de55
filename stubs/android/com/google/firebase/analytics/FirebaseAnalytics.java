// Stand-in for Firebase Analytics: logs the screens and events it is given (android.util.Log).
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i("FirebaseAnalytics", "screen " + screenName + " class " + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()));
    }

    /**
     * Nothing is sent or checked: any event name and any parameter values are written to the log
     * as given.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event " + name);
        if (params != null) for (String key : params.keySet()) text.append(' ').append(key).append('=').append(params.get(key));
        Log.i("FirebaseAnalytics", text.toString());
    }
}
