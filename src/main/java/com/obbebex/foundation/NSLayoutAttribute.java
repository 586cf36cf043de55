package com.obbebex.foundation;

/**
 * The storyboard attribute names, plus barHeight for the navigation bar.
 */
public enum NSLayoutAttribute {
    /**
     * Keep each name spelled exactly as the storyboard attribute it stands for, letter case
     * included.
     */
    left, right, top, bottom, leading, trailing, width, height, centerX, centerY,
    baseline, lastBaseline, firstBaseline,
    leftMargin, rightMargin, topMargin, bottomMargin, leadingMargin, trailingMargin,
    centerXWithinMargins, centerYWithinMargins, notAnAttribute,
    barHeight
}
