/*
 * Where scrollToRowAtIndexPath anchors the list's content: at the top or at the bottom.
 */
package com.obbebex.uikit;

public enum UITableViewScrollPosition {
    top,
    bottom
}
