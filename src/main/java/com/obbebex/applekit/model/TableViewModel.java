/*
 * Parses a tableView element with its prototype cells and builds a UITableView that carries those
 * prototypes. readTableView reads the start-tag attributes and sends constraints, connections and
 * prototypes children to their readers, and other children to AttributeHelper. readPrototypes
 * turns each tableViewCell child into a TableViewCellModel and stores it by reuse identifier.
 * createView injects the controller and a list of the cell models into the view by reflection,
 * then wires it and copies constraints.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UITableView;
import com.obbebex.uikit.UIView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TableViewModel extends DataViewModel {

    protected String style;

    public static ViewModel readTableView(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "tableView");

        TableViewModel tableView = new TableViewModel();
        AttributeHelper.readProperties(parser, tableView);

        while (true) {
            parser.next();

            // if the end-tag is tableView, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "tableView".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read tableView constraints
                if ("constraints".equals(parser.getName())) {
                    readConstraints(parser, tableView);
                }
                // read tableView connections
                else if ("connections".equals(parser.getName())) {
                    readConnections(parser, tableView);
                }
                // read cells
                else if ("prototypes".equals(parser.getName())) {
                    readPrototypes(parser, tableView);
                } else {
                    AttributeHelper.readAttribute(parser, tableView);
                }
            }
        }

        return tableView;
    }

    private static void readPrototypes(XmlPullParser parser, TableViewModel tableViewModel) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "prototypes");

        // Only tableViewCell children are read; anything else inside prototypes is skipped.
        while (true) {

            parser.next();

            // if the end-tag is prototypes, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "prototypes".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read prototype cells
                if ("tableViewCell".equals(parser.getName())) {
                    TableViewCellModel tableViewCell = TableViewCellModel.readTableViewCell(parser);
                    // Each cell is fully parsed, up to its own end tag, before it is stored.
                    tableViewModel.addCell(tableViewCell);
                }
            }
        }
    }

    /**
     * Prototypes keyed by reuse identifier; a later cell with the same identifier replaces the
     * earlier one, and a cell without one is stored under the null key.
     */
    private HashMap<String, TableViewCellModel> cells = new HashMap();

    @Override
    public UIView createView(UIModuleProvider controller) {
        UITableView tableView = (UITableView) newInstance(UITableView.class, controller);
        ReflectionHelper.setValue(tableView, "controller", controller);
        // The list is a copy of the map's values, so its order follows HashMap iteration rather
        // than the order in the element.
        ReflectionHelper.setValue(tableView, "cellModels", new ArrayList(cells.values()));
        wiring(controller, tableView);
        copyConstraints(controller, tableView);

        return tableView;
    }

    private void addCell(TableViewCellModel cell) {
        cells.put(cell.getReuseIdentifier(), cell);
    }

}
