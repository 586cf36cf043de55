/*
 * Answers whether the caller runs on Android's main looper; currentThread only returns a fresh
 * instance with no state.
 */
package com.obbebex.foundation;

import android.os.Looper;

public class Thread {
    private Thread() {
    }

    public static Thread currentThread() {
        return new Thread();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
