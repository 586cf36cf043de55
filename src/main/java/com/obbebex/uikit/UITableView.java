/*
 * Runs an iOS-style table on an Android ListView. The nested adapter asks the data source for the
 * row count of section 0 and for each cell. It asks the delegate, through string selectors, for
 * row heights and whether a row can be edited. Row taps go from the ListView's item click listener
 * to the delegate's selection selector. The table shares movingCell and cellMoving with its cells:
 * a cell being swiped sets them, and while cellMoving is true the list drops move events.
 * dequeueReusableCellWithIdentifier can hand back a recycled cell only while the adapter is inside
 * getView.
 */
package com.obbebex.uikit;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obbebex.applekit.model.TableViewCellModel;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;

import java.util.ArrayList;
import java.util.Arrays;

public class UITableView extends UIView {

    /**
     * Created in initAndroidWidget, so every method that uses it needs the widget to exist first.
     */
    private TableViewAdapter adapter;

    /**
     * Passed to the cell model when dequeueReusableCellWithIdentifier builds a new cell.
     */
    protected UIViewController controller;
    protected UITableViewDataSource dataSource;
    protected UITableViewDelegate delegate;
    /**
     * Cell templates keyed by reuse identifier; a model's position in this list is also its
     * ListView view type.
     */
    protected ArrayList<TableViewCellModel> cellModels;

    /**
     * The cell whose content is currently swiped aside, written by UITableViewCell.panThisCell so
     * that a second swiped cell can close the first.
     */
    UITableViewCell movingCell;
    /**
     * Set to true by a cell once a horizontal drag passes 10 points, and back to false when the
     * pan ends or is cancelled.
     */
    boolean cellMoving =  false;

    public UITableView() {
    }

    @Override
    protected View initAndroidWidget() {
        // When the ListView detaches a row view, pending performSelector requests aimed at its
        // cell are cancelled. The tag is also cleared, so getCellAtIndexPath can no longer match
        // that view to a row.
        ListView listView = new ListView(AndroidContext.activity()) {
            @Override
            public void onViewRemoved(View child) {
                super.onViewRemoved(child);
                UITableViewCell cell = (UITableViewCell) child.getTag();
                NSObject.cancelPreviousPerformRequestsWithTarget(cell);
                child.setTag(null);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // While a cell is being swiped, move events are consumed here and are not
                // dispatched to the list or its children.
                if (ev.getAction() == MotionEvent.ACTION_MOVE && cellMoving) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
        };

        listView.setLayoutParams(getDefaultLayoutParams());
        listView.setBackgroundColor(Color.YELLOW);
        adapter = new TableViewAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickAdapter(this));

        // The three equal colours make a solid light gray divider, one pixel high and inset 50
        // pixels from the left edge.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[] {Color.LTGRAY, Color.LTGRAY, Color.LTGRAY});
        listView.setDivider(new InsetDrawable(gradient, 50, 0, 0, 0));
        listView.setDividerHeight(1);

        return listView;
    }

    public void reloadData() {
        // The ListView then queries getCount again and rebuilds the visible rows through getView.
        adapter.notifyDataSetChanged();
    }

    /**
     * First tries the recycled view of the row being built, if its cell has the same identifier.
     * Otherwise it builds a new cell from the first cell model with that identifier, and returns
     * null if no model has it.
     */
    public UITableViewCell dequeueReusableCellWithIdentifier(String identifier) {
        if (identifier != null) {
            UITableViewCell currentCell = (UITableViewCell) adapter.convertView;
            if (currentCell != null && identifier.equals(currentCell.getReuseIdentifier())) {
                // Both swipe offsets go back to 0, so a reused cell that was left open is shown
                // closed.
                currentCell.resetConstraints();
                return currentCell;
            }
        }
        TableViewCellModel model = null;
        for (int i = 0; i < cellModels.size(); i++) {
            if (cellModels.get(i).getReuseIdentifier().equals(identifier.toString())) {
                model = cellModels.get(i);
                break;
            }
        }
        if (model != null) {
            UITableViewCell uiTableViewCell = (UITableViewCell) model.createView(controller);
            uiTableViewCell.setReuseIdentifier(identifier);
            return uiTableViewCell;
        }
        else {
            return null;
        }
    }

    public void scrollToRowAtIndexPath(NSIndexPath indexPath, UITableViewScrollPosition scrollPosition,
                                       boolean animated)
    {
        ListView listView = (ListView) widget;
        // top anchors the list's content at the top and bottom anchors it at the bottom.
        // setSelection then jumps to the row.
        switch (scrollPosition) {
            case top:
                listView.setStackFromBottom(false);
                break;
            case bottom:
                listView.setStackFromBottom(true);
                break;
        }
        listView.setSelection(indexPath.row());
    }

    public void setShowsVerticalScrollIndicator(boolean scrollIndicator) {
        ListView listView = (ListView) widget;
        listView.setVerticalScrollBarEnabled(scrollIndicator);
    }

    public void setShowsHorizontalScrollIndicator(boolean scrollIndicator) {
        ListView listView = (ListView) widget;
        listView.setHorizontalScrollBarEnabled(scrollIndicator);
    }

    /**
     * Adapts the data source and delegate to BaseAdapter for a single section, passing each row's
     * position as its index path.
     */
    private static class TableViewAdapter extends BaseAdapter {

        UITableView tableView;
        /**
         * The recycled cell for the getView call in progress. It is set at the start of getView
         * and cleared before the call returns, and dequeueReusableCellWithIdentifier reads it in
         * between.
         */
        UIView convertView;
        /**
         * A snapshot of the list's child views plus any cells created since then.
         * getCellAtIndexPath searches it to reuse a cell already bound to a row before asking the
         * data source.
         */
        ArrayList<View> cachedChildren;

        private TableViewAdapter(UITableView tableView) {
            this.tableView = tableView;
            cachedChildren = new ArrayList<>();
        }

        @Override
        public int getCount() {
            if (tableView.dataSource != null) {
                // Only section 0 is ever asked for; with no data source the list is empty.
                return tableView.dataSource.tableView_tableView_numberOfRowsInSection(tableView, 0);
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View existingView, ViewGroup parent) {
            // A recycled row view carries its UITableViewCell as its tag, set below and in
            // getCellAtIndexPath.
            convertView = existingView != null ? (UIView) existingView.getTag() : null;
            NSIndexPath indexPath = NSIndexPath.indexPathWithIndex(position);
            ListView listView = (ListView) tableView.widget;
            View[] children = new View[listView.getChildCount()];
            for (int i = 0; i < listView.getChildCount(); i++) {
                children[i] = listView.getChildAt(i);
            }

            // The snapshot is retaken on every call, so cells added by earlier lookups are dropped
            // unless they are still attached to the list.
            cachedChildren.clear();
            cachedChildren.addAll(Arrays.asList(children));

            UITableViewCell cell = getCellAtIndexPath(indexPath);
            cell.widget.setTag(cell);

            // The delegate's value is unboxed as an int, and setHeight scales it to pixels. For
            // example, 44 at screen scale 3 gives a layout height of 132.
            Selector selHeightForRowAtIndexPath = new Selector("heightForRowAtIndexPath_tableView_indexPath(_:_:)");
            if (tableView.delegate != null &&
                    tableView.delegate.respondsToSelector(selHeightForRowAtIndexPath))
            {
                cell.setHeight((int) tableView.delegate
                        .performSelector_withObject_withObject(selHeightForRowAtIndexPath,
                                tableView, NSIndexPath.indexPathWithIndex(position)));
            }
            // A row can be edited only when the delegate answers this selector with true. Editing
            // shows the Delete button and attaches the swipe recognizer.
            Selector selCanEditRowAtIndexPath = new Selector("canEditRowAtIndexPath_indexPath(_:_:)");
            if (tableView.delegate != null &&
                    tableView.delegate.respondsToSelector(selCanEditRowAtIndexPath))
            {
                cell.setEditable((boolean) tableView.delegate
                        .performSelector_withObject_withObject(selCanEditRowAtIndexPath,
                                tableView, NSIndexPath.indexPathWithIndex(position)));
            }
            else {
                cell.setEditable(false);
            }

            // Cleared so that a dequeue call made outside getView cannot return this row's
            // recycled view.
            convertView = null;
            cell.setTableView(tableView);
            cell.getContentView().userInteractionEnabled(false);

            return cell.widget;
        }

        @Override
        public int getViewTypeCount() {
            if (tableView.cellModels != null) {
                return tableView.cellModels.size();
            } else {
                return super.getViewTypeCount();
            }
        }

        @Override
        public int getItemViewType(int position) {
            UITableViewCell cellAtIndexPath = getCellAtIndexPath(NSIndexPath.indexPathWithIndex(position));
            String reuseIdentifier = cellAtIndexPath.getReuseIdentifier();
            if (reuseIdentifier != null && tableView.cellModels != null) {
                for (int i = 0; i < tableView.cellModels.size(); i++) {
                    if (tableView.cellModels.get(i).getReuseIdentifier().equals(reuseIdentifier)) {
                        return i;
                    }
                }
            }
            return super.getItemViewType(position);
        }

        /**
         * A cached view whose tagged cell has the same row is reused only if the whole index path
         * also equals the cell's stored one. Otherwise the data source supplies the cell, which is
         * stamped with its index path and tag and added to the cache.
         */
        private UITableViewCell getCellAtIndexPath(NSIndexPath indexPath) {
            UITableViewCell cell = null;
            for (View child : cachedChildren) {
                if (child != null) {
                    UITableViewCell tmp = (UITableViewCell) child.getTag();
                    if (tmp != null && tmp.getRowIndex().row() == indexPath.row()) {
                        cell = tmp;
                        break;
                    }
                }
            }
            if (cell == null || !indexPath.equals(cell.getRowIndex())) {
                cell = tableView.dataSource.tableView_tableView_cellForRowAtIndexPath(tableView, indexPath);
                cell.setRowIndex(indexPath);
                cell.widget.setTag(cell);
                cachedChildren.add(cell.widget);
            }
            return cell;
        }
    }

    /**
     * Forwards list item clicks to the delegate's selection selector with the clicked position as
     * the index path. Nothing happens if the delegate does not answer that selector.
     */
    private static class ItemClickAdapter implements AdapterView.OnItemClickListener {

        UITableView tableView;

        private ItemClickAdapter(UITableView tableView) {
            this.tableView = tableView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Selector selDidSelectItem = new Selector("didSelectRowAtIndexPath_tableView_indexPath(_:_:)");
            if (tableView.delegate != null && tableView.delegate.respondsToSelector(selDidSelectItem)) {
                tableView.delegate.performSelector_withObject_withObject(selDidSelectItem,
                        tableView, NSIndexPath.indexPathWithIndex(position));
            }
        }
    }

    /**
     * Simulates a list item click, which runs ItemClickAdapter. A cell's pan handler calls this
     * when a gesture ends with under 3 points of horizontal movement.
     */
    public void didSelectRowAtIndexPath(NSIndexPath indexPath) {
        ListView listView = (ListView) widget;
        listView.performItemClick(listView.getChildAt(indexPath.row()),
                indexPath.row(), listView.getItemIdAtPosition(indexPath.row()));
    }
}
