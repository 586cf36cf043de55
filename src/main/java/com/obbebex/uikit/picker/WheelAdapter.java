package com.obbebex.uikit.picker;

/**
 * Items of a wheel picker.
 */
public abstract class WheelAdapter {

    /**
     * Subclasses must override this; at 0 the wheel shows no items.
     */
    public int getCount() {
        return 0;
    }

    public abstract String getItem(int position);
}
