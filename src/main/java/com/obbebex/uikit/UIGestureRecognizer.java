package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;

/**
 * State and touch points are filled in by the touch listener of the view it is added to; the
 * points are in that view's coordinates, in points.
 */
public class UIGestureRecognizer extends NSObject {
    UIGestureRecognizerState state = UIGestureRecognizerState.Possible;
    int _numberOfTouches;
    /**
     * Empty until a touch arrives, so translationInView before then throws
     * ArrayIndexOutOfBoundsException.
     */
    CGPoint[] points = new CGPoint[0];
    Selector selector;
    private UIView view;
    public NSObject delegate;

    public UIGestureRecognizer(UIView view, Selector selector) {
        this.view = view;
        this.selector = selector;
    }

    public UIGestureRecognizerState getState() {
        return state;
    }

    public int numberOfTouches() {
        return _numberOfTouches;
    }

    public UIView view() {
        return view;
    }

    /**
     * The first touch point; callers subtract the point they saved on Began.
     */
    public CGPoint translationInView(UIView view) {
        // The view argument is ignored; points are always in the recognizer's own view.
        return points[0];
    }

    public CGPoint locationOfTouch_inView(int touchIndex, UIView view) {
        // touchIndex must be below the number of stored points.
        return points[touchIndex];
    }
}
