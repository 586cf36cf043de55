/*
 * Table cell holding labels for one past trip's date, time, pickup, destination and type.
 */
package com.belvidex;

import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UITableViewCell;

public class PastTripsCell extends UITableViewCell {
    UILabel dateText;
    UILabel timeText;
    UILabel pickupText;
    UILabel destText;
    UILabel typeText;
}
