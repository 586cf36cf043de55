/*
 * Represents a rectangle in points and converts it to an Android Rect in screen pixels.
 */
package com.obbebex.uikit;

import android.graphics.Rect;

import com.obbebex.foundation.NSRect;

public class CGRect extends NSRect {

    /**
     * Marker type whose only role is to give the Number-based constructor its own signature.
     */
    public static class CGRect_x_y_width_height {}

    public CGRect(Number x, Number y, Number width, Number height, CGRect_x_y_width_height x_y_width_height) {
        super(x.doubleValue(), y.doubleValue(), width.doubleValue(), height.doubleValue());
    }

    public CGRect(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public Rect toAndroidRect() {
        UIScreen screen = UIScreen.mainScreen() ;
        // Each edge is multiplied by the screen scale and truncated; for example, left 10.6 at
        // scale 1.5 gives 15.
        return new Rect((int)(screen.scale * left()), (int)(screen.scale * top()), (int)(screen.scale* right()), (int)(screen.scale* bottom()));
    }

}
