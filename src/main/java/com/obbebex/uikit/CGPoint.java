/*
 * Immutable point of two doubles; toString prints it as {x, y}, for example {1.0, 2.5}.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class CGPoint extends NSObject {
    private final double x;
    private final double y;

    public CGPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "{" + x + ", " + y + "}";
    }
}
