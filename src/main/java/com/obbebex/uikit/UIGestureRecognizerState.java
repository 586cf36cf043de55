/*
 * Gesture lifecycle states; a new UIGestureRecognizer starts in Possible.
 */
package com.obbebex.uikit;

public enum UIGestureRecognizerState {
    Possible,
    Began,
    Changed,
    Ended,
    Cancelled,
    Failed
}
