/*
 * Reads a tableViewCellContentView element into a view model holding subviews, constraints and
 * attributes. After taking the start tag's attributes, the reader routes subviews and constraints
 * children to the inherited readers and any other child to AttributeHelper. It stops at the
 * matching end tag. No createView override exists here, so building uses the inherited behaviour.
 * TableViewCellModel stores the result as its content view.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TableViewCellContentViewModel extends ViewModel {

    public static TableViewCellContentViewModel readContentView(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "tableViewCellContentView");

        TableViewCellContentViewModel contentView = new TableViewCellContentViewModel();
        AttributeHelper.readProperties(parser, contentView);

        while (true) {
            parser.next();

            // if the end-tag is table view cell contentView, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "tableViewCellContentView".equals(parser.getName())) {
                break;
            }

            // Only start tags are dispatched; the end tags of children just continue the loop.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read contentView subviews
                if ("subviews".equals(parser.getName())) {
                    readSubViews(parser, contentView);
                }
                // read contentView constraints
                else if ("constraints".equals(parser.getName())) {
                    readConstraints(parser, contentView);
                } else {
                    AttributeHelper.readAttribute(parser, contentView);
                }
            }
        }

        return contentView;
    }
}
