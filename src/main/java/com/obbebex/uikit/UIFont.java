/*
 * Pairs an Android typeface with a size in points. The factories pick the default, bold or italic
 * system typeface, and getTextSize converts the size for TextView.
 */
package com.obbebex.uikit;

import android.graphics.Typeface;

import com.obbebex.foundation.NSObject;

public class UIFont extends NSObject {
    private final Typeface typeface;
    private final float pointSize;

    private UIFont(Typeface typeface, float pointSize) {
        this.typeface = typeface;
        this.pointSize = pointSize;
    }

    public static UIFont systemFontOfSize(float size) {
        return new UIFont(Typeface.DEFAULT, size);
    }

    public static UIFont boldSystemFontOfSize(float size) {
        return new UIFont(Typeface.DEFAULT_BOLD, size);
    }

    public static UIFont italicSystemFontOfSize(float size) {
        return new UIFont(Typeface.defaultFromStyle(Typeface.ITALIC), size);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Size in sp for TextView.setTextSize: points are scale pixels, sp are density pixels.
     */
    public float getTextSize() {
        UIScreen screen = UIScreen.mainScreen();
        // Example: 17 points at scale 3 and density 3 give 17 sp, and at scale 2 and density 3
        // give about 11.3 sp. A zero density falls back to the raw point size.
        return screen.density > 0 ? (float) (pointSize * screen.scale / screen.density) : pointSize;
    }
}
