/*
 * Table view cell exposing two labels, one for address text and one for suburb text.
 */
package com.belvidex;

import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UITableViewCell;

public class SuburbCell extends UITableViewCell {
    UILabel addressText;
    UILabel suburbText;
}
