/*
 * Immutable width and height in doubles, built through CGSizeMake; toString prints them as {width,
 * height}.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class CGSize extends NSObject {

    /**
     * Marker type, in the style of CGRect's.
     */
    public static class CGSize_width_height {}

    private final double width;
    private final double height;

    /**
     * The marker argument is ignored; it only gives this constructor its own signature.
     */
    public CGSize(double width, double height, CGSize_width_height width_height) {
        this.width = width;
        this.height = height;
    }

    public static CGSize CGSizeMake(double width, double height) {
        return new CGSize(width, height, null);
    }

    public double width() {
        return width;
    }

    public double height() {
        return height;
    }

    @Override
    public String toString() {
        return "{" + width + ", " + height + "}";
    }
}
