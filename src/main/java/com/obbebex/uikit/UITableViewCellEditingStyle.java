/*
 * Editing styles as shared constant objects; Delete, the only one, goes to the delegate when a
 * row's Delete button is pressed.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class UITableViewCellEditingStyle extends NSObject {
    public static final UITableViewCellEditingStyle Delete = new UITableViewCellEditingStyle("Delete");
    private String name;
    private UITableViewCellEditingStyle(String name) {
        this.name = name;
    }
}
