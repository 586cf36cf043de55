// Stand-in for Google Analytics v4 Tracker: logs each hit it is given (android.util.Log).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " screen=" + screenName + " " + hit);
    }
}
