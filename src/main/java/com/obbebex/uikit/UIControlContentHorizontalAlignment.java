/*
 * Title placement for UIButton: left/leading and right/trailing pair up, and the rest centre.
 */
package com.obbebex.uikit;

public enum UIControlContentHorizontalAlignment {
    center,
    left,
    right,
    fill,
    leading,
    trailing
}
