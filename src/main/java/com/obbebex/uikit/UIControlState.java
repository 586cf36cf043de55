/*
 * Button states; UIButton's setTitle_forState applies titles for normal only.
 */
package com.obbebex.uikit;

public enum UIControlState {
    normal,
    highlighted,
    selected,
    disabled
}
