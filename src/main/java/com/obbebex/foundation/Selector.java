package com.obbebex.foundation;

import android.util.Log;

import com.obbebex.foundation.helper.ReflectionHelper;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * "name(_:_:)" and ObjC-style "name:" both name the Java method "name"; the argument count is
 * the number of ':'.
 */
public class Selector {
    private final String selector;
    private final String name;
    private final int argCount;

    public Selector(String selector) {
        this.selector = selector;
        int paren = selector.indexOf('(');
        // "tap(_:)" and "tap:" both give "tap". Only trailing colons are stripped, so "a::" gives
        // "a".
        name = paren >= 0 ? selector.substring(0, paren) : selector.replaceAll(":+$", "");
        // Counts every ':'. For example, "move(_:_:)" gives 2 and "tap" gives 0.
        argCount = selector.length() - selector.replace(":", "").length();
    }

    boolean isRespondedToBy(Object target) {
        // Matches on the name alone, at any argument count, unlike perform.
        return ReflectionHelper.findMethodRecursively(target, name) != null;
    }

    /**
     * Finds the method at any visibility; missing arguments are passed as null and extra ones
     * dropped. A missing method or a failed call is logged and gives null.
     */
    Object perform(Object target, Object... args) {
        Method method = ReflectionHelper.findMethodRecursively(target, name, argCount);
        if (method == null) {
            Log.w("Selector", "No method " + selector + " on " + target.getClass().getName());
            return null;
        }
        try {
            method.setAccessible(true);
            // With null args, every parameter receives null.
            return method.invoke(target, Arrays.copyOf(args == null ? new Object[0] : args, argCount));
        } catch (Exception e) {
            Log.e("Selector", "Perform " + selector + " on " + target.getClass().getName() + " failed", e);
            return null;
        }
    }

    /**
     * Starts a new thread on each call. The result is dropped, and failures appear only in the
     * log.
     */
    void performInBackground(final Object target, final Object... args) {
        new java.lang.Thread(new Runnable() {
            public void run() {
                perform(target, args);
            }
        }).start();
    }

    @Override
    public String toString() {
        return selector;
    }
}
