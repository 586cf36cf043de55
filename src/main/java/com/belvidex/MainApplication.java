/*
 * Sets up the application by installing the AppDelegate, registering the foreground detector that
 * MainActivity.callService checks, and keeping one static analytics instance.
 */
package com.belvidex;

import com.belvidex.firebase.AppStateDetector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbebex.uikit.UIApplication;

public class MainApplication extends UIApplication
{
    private static FirebaseAnalytics firebaseAnalytics;

    public MainApplication()
    {
        delegate = new AppDelegate();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        AppStateDetector.register(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static FirebaseAnalytics getFirebaseAnalytics()
    {
        // Null until onCreate has run.
        return firebaseAnalytics;
    }
}
