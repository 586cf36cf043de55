/*
 * Makes a settable copy of a rectangle: make copies the origin and size from any CGRect, and the
 * setters then change only the copy's fields.
 */
package com.obbebex.uikit;

public class CGMutableRect extends CGRect {

    protected CGMutableRect() {
        // Starts as a zero rect. The null fifth argument selects the Number-typed CGRect
        // constructor.
        super(0, 0, 0, 0, null);
    }

    public static CGMutableRect make(CGRect r) {
        CGMutableRect m = new CGMutableRect() ;
        m._x = r.x();
        m._y = r.y();
        m._width = r.width();
        m._height = r.height();
        return m ;
    }

    public void setX(double x) {
        this._x = x;
    }

    public void setY(double y) {
        this._y = y;
    }

    public void setWidth(double width) {
        this._width = width;
    }

    public void setHeight(double height) {
        this._height = height;
    }

}
