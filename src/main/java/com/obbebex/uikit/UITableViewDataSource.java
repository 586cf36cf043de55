/*
 * Supplies a table's rows: the row count per section and the cell for each index path, both
 * requested by the table's adapter.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSObjectProtocol;

public interface UITableViewDataSource extends NSObjectProtocol {
    int tableView_tableView_numberOfRowsInSection(UITableView tableView, int section);
    UITableViewCell tableView_tableView_cellForRowAtIndexPath(UITableView tableView, NSIndexPath indexPath);
}
