/*
 * Marker type; the table reaches optional delegate methods only through respondsToSelector and
 * performSelector.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObjectProtocol;

public interface UITableViewDelegate extends NSObjectProtocol {
}
