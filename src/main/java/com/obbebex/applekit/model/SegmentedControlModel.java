/*
 * Reads a segmentedControl element, including its segment titles, and builds a configured
 * UISegmentedControl. readSegmentedControl takes attributes from the start tag and sends
 * constraints and segments children to their readers. Other children go to AttributeHelper.
 * readSegments appends each segment's title to the shared segments list in document order.
 * createView then applies constraints, tint, items and selection in that order and fires a
 * value-changed event.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIControlEvents;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UISegmentedControl;
import com.obbebex.uikit.UIView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SegmentedControlModel extends ViewModel {

    public static ViewModel readSegmentedControl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "segmentedControl");
        SegmentedControlModel segmentedControl = new SegmentedControlModel();
        AttributeHelper.readProperties(parser, segmentedControl);

        while (true) {
            parser.next();

            // if the end-tag is segmentedControl, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "segmentedControl".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read segmentedControl constraints
                if ("constraints".equals(parser.getName())) {
                    readConstraints(parser, segmentedControl);
                } else if ("segments".equals(parser.getName())) {
                    readSegments(parser, segmentedControl);
                } else {
                    AttributeHelper.readAttribute(parser, segmentedControl);
                }
            }
        }

        return segmentedControl;
    }

    /**
     * Index of the initially selected segment; as an int field it is 0 until something sets it.
     */
    protected int selectedSegmentIndex;
    protected String segmentControlStyle;
    /**
     * Segment titles in the order they appeared in the element; filled only by readSegments.
     */
    ArrayList<String> segments = new ArrayList<String>();

    private static void readSegments(XmlPullParser parser, SegmentedControlModel segmentedControl) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "segments");

        while (true) {
            parser.next();

            // if the end-tag is segments, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "segments".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read segment titles
                if ("segment".equals(parser.getName())) {
                    // getAttributeValue returns null when the attribute is absent, so a segment
                    // element without a title adds a null entry to the list.
                    String title = parser.getAttributeValue(null, "title");
                    segmentedControl.segments.add(title);
                }
            }
        }
    }

    @Override
    public UIView createView(UIModuleProvider controller) {

        UISegmentedControl segmentedControl = (UISegmentedControl) newInstance(UISegmentedControl.class, controller);
        copyConstraints(controller, segmentedControl);

        // A missing tint falls back to black, and the fallback is written into the model field
        // itself, so later createView calls reuse it.
        if (tintColor == null) {
            tintColor = UIColor.black();
        }
        segmentedControl.setTintColor(tintColor);

        segmentedControl.initWithItems(segments);

        // Selection is applied only after initWithItems has loaded the titles.
        segmentedControl.selectedSegmentIndex(selectedSegmentIndex);

        // Emits one ValueChanged event at build time, after the initial selection has been set.
        segmentedControl.sendActionsForControlEvents(UIControlEvents.ValueChanged);

        return segmentedControl;
    }

}
