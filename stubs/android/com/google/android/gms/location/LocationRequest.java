// Stand-in for Google Play services' LocationRequest (interval, fastest interval, priority).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 3600000;
    private int priority = 102;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    // No other clients here share their fixes, so a faster rate than the interval never comes.
    public LocationRequest setFastestInterval(long millis) { return this; }
    public LocationRequest setPriority(int value) { priority = value; return this; }
    public long getInterval() { return interval; }
    public int getPriority() { return priority; }
}
