/*
 * Immutable colour held as one Android ARGB int. The component constructor scales each 0..1 value
 * to 0..255 with rounding: 0.5 gives 128, and 2/3 gives 170. The named factories either use
 * Android colour constants or go through that scaling.
 */
package com.obbebex.uikit;

import android.graphics.Color;

import com.obbebex.foundation.NSObject;

/**
 * Colour value; components are 0..1 and intValue gives the Android ARGB int.
 */
public class UIColor extends NSObject {
    private final int argb;

    public UIColor(int argb) {
        this.argb = argb;
    }

    public UIColor(double red, double green, double blue, double alpha) {
        // Color.argb takes alpha first. Components are expected in 0..1, and nothing here clamps
        // them.
        this(Color.argb(component(alpha), component(red), component(green), component(blue)));
    }

    private static int component(double value) {
        return (int) Math.round(value * 255);
    }

    public int intValue() {
        return argb;
    }

    /**
     * Rebuilds the colour from the CGColor's component fields, which go through the same 0..1
     * scaling.
     */
    public static UIColor CGColor(CGColor color) {
        return new UIColor(color.red, color.green, color.blue, color.alpha);
    }

    public static UIColor white() {
        return new UIColor(Color.WHITE);
    }

    public static UIColor black() {
        return new UIColor(Color.BLACK);
    }

    public static UIColor clear() {
        return new UIColor(Color.TRANSPARENT);
    }

    public static UIColor gray() {
        return new UIColor(0.5, 0.5, 0.5, 1.0);
    }

    public static UIColor lightGray() {
        return new UIColor(2.0 / 3.0, 2.0 / 3.0, 2.0 / 3.0, 1.0);
    }

    public static UIColor red() {
        return new UIColor(Color.RED);
    }

    public static UIColor blue() {
        return new UIColor(Color.BLUE);
    }
}
