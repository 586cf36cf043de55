/*
 * An origin plus a size; left and top return the origin while right and bottom add the size, so
 * (10, 20, 30, 40) has right 40 and bottom 60 and prints as {{10.0, 20.0}, {30.0, 40.0}}. Equality
 * compares all four values with ==, and the hash is built from the same four.
 */
package com.obbebex.foundation;

public class NSRect extends NSObject {
    /**
     * Protected, so subclasses can change the rectangle in place.
     */
    protected double _x;
    protected double _y;
    protected double _width;
    protected double _height;

    public NSRect(double x, double y, double width, double height) {
        _x = x;
        _y = y;
        _width = width;
        _height = height;
    }

    public double x() {
        return _x;
    }

    public double y() {
        return _y;
    }

    public double width() {
        return _width;
    }

    public double height() {
        return _height;
    }

    public double left() {
        return _x;
    }

    public double top() {
        return _y;
    }

    public double right() {
        return _x + _width;
    }

    public double bottom() {
        return _y + _height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NSRect)) {
            return false;
        }
        NSRect r = (NSRect) o;
        return r._x == _x && r._y == _y && r._width == _width && r._height == _height;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_x, _y, _width, _height);
    }

    @Override
    public String toString() {
        return "{{" + _x + ", " + _y + "}, {" + _width + ", " + _height + "}}";
    }
}
