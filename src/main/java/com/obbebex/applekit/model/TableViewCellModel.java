/*
 * Represents a prototype table cell parsed from a tableViewCell element and builds a
 * UITableViewCell with its content view. readTableViewCell reads attributes, stores the nested
 * content view model through setView, reads connections and hands other children to
 * AttributeHelper. createView configures the cell through ReflectionHelper and registers it with
 * the controller and in its own view pool under the cell id. It then builds the content view with
 * the cell itself as provider.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.NSLayoutSolver;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UITableViewCell;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TableViewCellModel extends ViewControllerModel {

    protected CGRect frame;
    protected String contentMode;
    protected boolean clipsSubviews;
    protected boolean ambiguous;
    /**
     * Key under which TableViewModel stores this prototype.
     */
    protected String reuseIdentifier;

    public static TableViewCellModel readTableViewCell(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "tableViewCell");

        TableViewCellModel tableViewCell = new TableViewCellModel();
        AttributeHelper.readProperties(parser, tableViewCell);

        while (true) {
            parser.next();

            // if the end-tag is table view cell, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "tableViewCell".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read the cell content view
                if ("tableViewCellContentView".equals(parser.getName())) {
                    tableViewCell.setView(TableViewCellContentViewModel.readContentView(parser));
                }
                // read cell connections
                else if ("connections".equals(parser.getName())) {
                    readConnections(parser, tableViewCell);
                } else {
                    AttributeHelper.readAttribute(parser, tableViewCell);
                }
            }
        }

        return tableViewCell;
    }

    public String getReuseIdentifier() {
        return reuseIdentifier;
    }

    public UIView createView(UIModuleProvider controller) {

        UITableViewCell tableCellView = (UITableViewCell) newInstance(UITableViewCell.class, controller);
        // Cell fields are set by name through reflection, so renaming them in UITableViewCell
        // breaks these calls without a compile error.
        ReflectionHelper.setValue(tableCellView, "storyboardId", "xxx-xxx-xxx");
        ReflectionHelper.setValue(tableCellView, "rootView", true);
        tableCellView.frame(frame);
        tableCellView.setConstraintSolver(new NSLayoutSolver());
        ReflectionHelper.setValue(tableCellView, "model", this);

        // The cell is wired on the outer controller and also put into its own pool, so lookups by
        // id find it in both.
        controller.wiring(getId(), tableCellView);
        tableCellView.getViewPool().put(getId(), tableCellView);

        // creates the content view
        UIView rootView = getView().createView(tableCellView);
        ReflectionHelper.setValue(rootView, "leadingTrailingMargin", 8);
        ReflectionHelper.setValue(rootView, "storyboardId", "000-111-222");
        tableCellView.setContentView(rootView);

        return tableCellView;
    }

}
