package com.obbebex.uikit;

/**
 * Names as the storyboard's action eventType writes them.
 */
public enum UIControlEvents {
    /**
     * Keep each spelling exactly, capital V included, so it matches the storyboard.
     */
    touchUpInside,
    ValueChanged
}
