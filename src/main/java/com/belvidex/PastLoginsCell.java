/*
 * Table cell holding five label outlets for one login entry: logon and logoff date and time, plus
 * car number.
 */
package com.belvidex;

import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UITableViewCell;

public class PastLoginsCell extends UITableViewCell {
	
	UILabel logoffDate;
	
	UILabel logoffTimeText;
	
	UILabel logonDate;
	
	UILabel logonTimeText;
	
	UILabel carNoLabel;
}
