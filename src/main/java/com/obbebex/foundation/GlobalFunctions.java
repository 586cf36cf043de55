/*
 * Shared logging helper, permission request codes and float conversions. print tags each message
 * with the app's package name, which is looked up from the stored activity on first use and then
 * cached.
 */
package com.obbebex.foundation;

import android.util.Log;

public class GlobalFunctions implements NSURLError{
    private static String _tag;
    public static final int REQUEST_CALL_PHONE = 1;
    public static final int REQUEST_LOCATION = 2;

    public static void print(String message) {
        Log.i(getTag(), message);
    }

    public static String getTag() {
        if (_tag == null) {
            _tag = AndroidContext.activity().getApplicationInfo().packageName;
        }

        return _tag;
    }

    /**
     * Succeeds only when v is actually a Float; any other Number makes the cast throw
     * ClassCastException.
     */
    public static Float CGFloat(Number v) {
        return (Float)v;
    }
    public static float CGFloat(double v) { return (float)(v);    }
    public static float CGFloat(int v) { return (float)(v);    }

    public static final String NSURLErrorDomain = "NSURLErrorDomain";
}
