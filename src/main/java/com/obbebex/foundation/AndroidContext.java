/*
 * Holds the one Activity that this library works through, as shared static state. Every class here
 * that needs a Context reads it through activity(), so the setter must run before any of them. It
 * also offers an app restart and the installed version name.
 */
package com.obbebex.foundation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AndroidContext {
    static Activity _activity;

    public static void activity(Activity activity) {
        _activity = activity;
    }

    public static Activity activity() {
        return _activity;
    }

    /**
     * Schedules a relaunch of the stored activity's class about 100 ms from now through
     * AlarmManager; it does not end the current process itself.
     */
    public static void restart() {
        Intent intent = new Intent(_activity, _activity.getClass());
        PendingIntent pendingIntent=PendingIntent.getActivity(_activity,123456,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager=(AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC,System.currentTimeMillis()+100,pendingIntent);
    }

    public static String appVersionName()
    {
        try {
            return AndroidContext.activity().getPackageManager().getPackageInfo(AndroidContext.activity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
