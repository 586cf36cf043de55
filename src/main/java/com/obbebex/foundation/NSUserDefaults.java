/*
 * Every standardUserDefaults call wraps the same named preferences, so separate instances see the
 * same values.
 */
package com.obbebex.foundation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the activity's SharedPreferences file "NSUserDefaults".
 */
public class NSUserDefaults {
    private final SharedPreferences preferences;

    private NSUserDefaults(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static NSUserDefaults standardUserDefaults() {
        return new NSUserDefaults(AndroidContext.activity().getSharedPreferences("NSUserDefaults", Context.MODE_PRIVATE));
    }

    /**
     * A null value removes the key.
     */
    public void setObject_forKey(String value, String key) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public String objectForKey(String key) {
        // A missing key reads as null.
        return preferences.getString(key, null);
    }
}
