/*
 * A table row backed by an Android ViewGroup whose measurement and layout come from the cassowary
 * constraint solver, with swipe-to-delete built in. When a cell is editable, its pan recognizer
 * drives panThisCell. That method moves the content view and the red Delete button together by
 * giving both left constraints the same constant, from 0 (closed) to -100 (open). It also records
 * the cell as the table's movingCell, so that any other open cell closes. Pressing Delete closes
 * the cell and asks the table delegate to commit a Delete edit for rowIndex. setContentView must
 * run before resetConstraints or any pan, because it creates leftContentViewConstraint.
 */
package com.obbebex.uikit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obbebex.applekit.model.TableViewCellModel;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;
import com.obbebex.foundation.helper.ReflectionHelper;

import java.util.HashMap;

import org.pybee.cassowary.Strength;

public class UITableViewCell extends UIView implements UIModuleProvider {

    private String reuseIdentifier;
    private UIView contentView;
    /**
     * Supplies the outlet-to-field name map read by wiring, so it must be set before wiring is
     * called.
     */
    protected TableViewCellModel model;
    protected HashMap<String, UIStoryboardSegue> segues = new HashMap<>();
    /**
     * Views wired into this cell, keyed by outlet name, and later handed to other views by the
     * three-argument wiring.
     */
    private HashMap<String, NSObject> viewPool = new HashMap<>();
    /**
     * Set by the table's adapter; used for tap selection and for the delete callback.
     */
    private NSIndexPath rowIndex;
    /**
     * Set by the adapter in getView; needed by panThisCell and deleteButtonPressed.
     */
    private UITableView tableView;
    /**
     * Translation at the start of the gesture; later deltas are measured from it.
     */
    private CGPoint panStartPoint;
    /**
     * Content offset when the pan began, either 0 or -100 after a snap, used to tell an open cell
     * from a closed one.
     */
    private double panPosition = 0;
    private boolean editable = false;
    /**
     * Calls panThisCell; attached only while the cell is editable.
     */
    private UIPanGestureRecognizer panGestureRecognizer = new UIPanGestureRecognizer(this,
            selector("panThisCell(_:)"));
    /**
     * Pinned with its left edge to the cell's right edge, so at offset 0 it lies just outside the
     * cell. At -100 it slides fully into view beside the shifted content.
     */
    private UIButton deleteButton = new UIButton();
    private NSLayoutConstraint leftDeleteButtonConstraint;
    private NSLayoutConstraint leftContentViewConstraint;

    public UITableViewCell() {
        deleteButton.customizeButton(NSMutableDictionary.dictionaryWithObjectsAndKeys("Delete", "title"));
        deleteButton.addTarget_action_for(UITableViewCell.this, selector("deleteButtonPressed(_:)"), UIControlEvents.touchUpInside);
        deleteButton.setTextColor(UIColor.white());
        addSubView(deleteButton);
        deleteButton.hidden(true);
        deleteButton.backgroundColor(UIColor.red());
        // A fixed width of 100 that matches the -100 open offset used by panThisCell.
        deleteButton.setVariableToValue(NSLayoutAttribute.width, 100.0, Strength.REQUIRED);
        // Its constant always changes together with leftContentViewConstraint, so the button stays
        // flush against the content's right edge.
        leftDeleteButtonConstraint = NSLayoutConstraint.constraintWithItem(deleteButton, NSLayoutAttribute.left,
                              NSLayoutRelation.equal,
                              UITableViewCell.this, NSLayoutAttribute.right,
                              1.0, 0.0);
            addConstraint(leftDeleteButtonConstraint);

            addConstraint(NSLayoutConstraint.constraintWithItem(deleteButton, NSLayoutAttribute.height,
                              NSLayoutRelation.equal,
                              UITableViewCell.this, NSLayoutAttribute.height,
                              1.0, 0.0));
    }


    /**
     * Closes the cell before calling the delegate, and passes it the table, the Delete style and
     * this row's index path.
     */
    protected void deleteButtonPressed(NSObject sender) {
        GlobalFunctions.print("deleteButtonPressed");
        resetConstraints();
        layoutIfNeeded();
        Selector selector = selector("commitEditingStyle_tableView_editingStyle_indexPath(_:_:_:)");
        if (tableView.delegate != null && tableView.delegate.respondsToSelector(selector)) {
            tableView.delegate.performSelector(selector, tableView, UITableViewCellEditingStyle.Delete, rowIndex);
        }
    }

    protected void panThisCell(UIPanGestureRecognizer pan) {
        // Translation is measured relative to where the gesture began.
        CGPoint point = pan.translationInView(UITableViewCell.this);
        switch (pan.getState()) {
            case Began:
                panStartPoint = point;
                panPosition = leftContentViewConstraint.constant();
                break;
            case Changed:
                double delta_x = point.getX() - panStartPoint.getX();
                // Drags of 10 points or less are ignored, so a tap does not shift the content or
                // mark the cell as moving.
                if (Math.abs(delta_x) > 10) {
                    // Only one cell stays swiped: a different cell that moved earlier is closed
                    // first.
                    if (tableView.movingCell != null && tableView.movingCell != UITableViewCell.this) {
                        tableView.movingCell.resetConstraints();
                        tableView.movingCell.layoutIfNeeded();
                    }
                    tableView.cellMoving = true;
                    tableView.movingCell = UITableViewCell.this;
                    double r = panPosition;
                    // An open cell follows the finger but is clamped at 0. From -100, +40 gives
                    // -60 and +150 gives 0. A closed cell takes max(delta, -100): -30 gives -30,
                    // -150 gives -100 and +50 gives 50.
                    if (panPosition < 0) {
                        r = Math.min(0, panPosition + delta_x);
                    }
                    else {
                        r = Math.max(delta_x, -100);
                    }
                    leftContentViewConstraint.constant(r);
                    leftDeleteButtonConstraint.constant(r);
                    layoutIfNeeded();
                }
                break;
            case Ended:
                tableView.cellMoving = false;
                double delta_x2 = point.getX() - panStartPoint.getX();
                // Under 3 points of total movement counts as a tap and selects the row. A left
                // drag beyond 20 points snaps the cell open at -100, and anything else snaps it
                // closed.
                if (Math.abs(delta_x2) < 3) {
                    tableView.didSelectRowAtIndexPath(rowIndex);
                }
                else if (delta_x2 < -20) {
                    leftContentViewConstraint.constant(-100);
                    leftDeleteButtonConstraint.constant(-100);
                    layoutIfNeeded();
                }
                else {
                    leftContentViewConstraint.constant(0);
                    leftDeleteButtonConstraint.constant(0);
                    layoutIfNeeded();
                }
                break;
            // Same snapping as Ended, but a cancelled gesture never selects the row.
            case Cancelled:
                tableView.cellMoving = false;
                delta_x2 = point.getX() - panStartPoint.getX();
                if (delta_x2 < -20) {
                    leftContentViewConstraint.constant(-100);
                    leftDeleteButtonConstraint.constant(-100);
                    layoutIfNeeded();
                }
                else {
                    leftContentViewConstraint.constant(0);
                    leftDeleteButtonConstraint.constant(0);
                    layoutIfNeeded();
                }
                break;
        }
    }

    @Override
    protected View initAndroidWidget() {

        // Each measure pass pins the cell's own left and top to 0 and its width and height to the
        // measured size in points (1080 pixels at scale 3 gives 360). It then solves the
        // constraints and measures each subview at exactly its solved frame, converted back to
        // pixels. A solver exception is printed and measuring continues.
        ViewGroup viewGroup = new ViewGroup(AndroidContext.activity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                UIScreen sharedScreen = UIScreen.mainScreen();

                try {
                    setVariableToValue(NSLayoutAttribute.left, 0, Strength.REQUIRED);
                    setVariableToValue(NSLayoutAttribute.top, 0, Strength.REQUIRED);
                    setVariableToValue(NSLayoutAttribute.width, width / sharedScreen.scale, Strength.REQUIRED);
                    setVariableToValue(NSLayoutAttribute.height, height / sharedScreen.scale, Strength.REQUIRED);
                    resolveConstraints();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cassowaryMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            private void cassowaryMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                UIScreen sharedScreen = UIScreen.mainScreen();
                for (UIView view : subViews) {
                    CGRect frame = view.frame();
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (frame.height() * sharedScreen.scale), MeasureSpec.EXACTLY);
                    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (frame.width() * sharedScreen.scale), MeasureSpec.EXACTLY);
                    measureChild(view.widget, childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Placement of the subviews is left to UIView.layoutChildren.
                UITableViewCell.this.layoutChildren(changed, l, t, r, b);
            }
        };
        // ListView needs AbsListView.LayoutParams on its rows. The height starts at 0 until
        // setHeight or frame gives the row its real height.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.height = 0;
        viewGroup.setLayoutParams(lp);
        return viewGroup;
    }

    /**
     * Only the frame's height is used, converted from points to pixels; width and origin are left
     * to the ListView.
     */
    @Override
    public final void frame(CGRect frame) {
        ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
        double scale = UIScreen.mainScreen().scale;
        layoutParams.height = (int) (frame.height() * scale);
        widget.setLayoutParams(layoutParams);
    }

    /**
     * Called by the adapter with the delegate's row height in points; the height is stored in
     * pixels.
     */
    void setHeight(double height) {
        ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
        double scale = UIScreen.mainScreen().scale;
        layoutParams.height = (int) (height * scale);
        widget.setLayoutParams(layoutParams);
    }

    public final String getReuseIdentifier() {
        return reuseIdentifier;
    }

    public final void setReuseIdentifier(String reuseIdentifier) {
        this.reuseIdentifier = reuseIdentifier;
    }

    /**
     * Stores the view under its outlet name, and if the model maps that outlet to a field name,
     * sets that field on this cell by reflection.
     */
    @Override
    public final void wiring(String outlet, NSObject view) {
        viewPool.put(outlet, view);
        String fieldName = (String) model.getOutlets().get(outlet);
        if (fieldName != null) {
            ReflectionHelper.setValue(UITableViewCell.this, fieldName, view);
        }
    }

    /**
     * Copies a pooled view into a field of another view. If the outlet has not been wired yet
     * nothing happens, so outlets must be wired before these calls.
     */
    @Override
    public final void wiring(UIView targetView, String field, String outlet) {
        final Object fromView = viewPool.get(outlet);
        if (fromView != null) {
            ReflectionHelper.setValue(targetView, field, fromView);
        }
    }

    @Override
    public final HashMap<String, NSObject> getViewPool() {
        return viewPool;
    }

    /**
     * Segues are keyed by id; a second segue with the same id replaces the first.
     */
    @Override
    public final void addSegue(UIStoryboardSegue segue) {
        segues.put(segue.getId(), segue);
    }

    @Override
    public final NSLayoutSolver getConstraintSolver() {
        // Cells provide no constraint solver of their own.
        return null;
    }

    NSIndexPath getRowIndex() {
        return rowIndex;
    }

    void setRowIndex(NSIndexPath rowIndex) {
        this.rowIndex = rowIndex;
    }

    public UIView getContentView() {
        return contentView;
    }

    /**
     * The content view matches the cell's width and height. Its left edge is tied to the cell's by
     * leftContentViewConstraint, whose constant is the swipe offset.
     */
    public void setContentView(UIView contentView) {
        this.contentView = contentView;
        this.addSubView(contentView);
        this.addConstraint(NSLayoutConstraint.constraintWithItem(contentView, NSLayoutAttribute.width,
                NSLayoutRelation.equal,
                UITableViewCell.this, NSLayoutAttribute.width,
                1.0, 0.0));
        this.addConstraint(NSLayoutConstraint.constraintWithItem(contentView, NSLayoutAttribute.height,
                NSLayoutRelation.equal,
                UITableViewCell.this, NSLayoutAttribute.height,
                1.0, 0.0));
        leftContentViewConstraint = NSLayoutConstraint.constraintWithItem(contentView, NSLayoutAttribute.left,
                NSLayoutRelation.equal,
                UITableViewCell.this, NSLayoutAttribute.left,
                1.0, 0.0);
        this.addConstraint(leftContentViewConstraint);

    }

    /**
     * Runs no layout pass; callers that need the change on screen at once follow it with
     * layoutIfNeeded.
     */
    void resetConstraints() {
        leftContentViewConstraint.constant(0);
        leftDeleteButtonConstraint.constant(0);
    }

    public void setTableView(UITableView tableView) {
        this.tableView = tableView;
    }

    /**
     * Turning editing on shows the Delete button and attaches the pan recognizer with this cell as
     * its delegate. Turning it off hides the button and removes the recognizer.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            deleteButton.hidden(false);
            panGestureRecognizer.delegate = this;
            addGestureRecognizer(panGestureRecognizer);
        }
        else {
            deleteButton.hidden(true);
            removeGestureRecognizer(panGestureRecognizer);
        }
    }
}
