/*
 * Turns an outlet element into a model carrying a property and a destination, and forwards outlet
 * pairs to a view controller. readOutlet expects the parser on the outlet start tag and fills the
 * fields from its attributes. It then consumes events up to the matching end tag and leaves the
 * parser there for the caller. copyTo does not depend on parsing and simply hands over a ready
 * map.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OutletModel extends Model {

    protected String property;
    protected String destination;

    public static OutletModel readOutlet(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "outlet");
        OutletModel outlet = new OutletModel();
        AttributeHelper.readProperties(parser, outlet);

        // Nothing inside the element is kept; the loop only advances the parser until the closing
        // outlet tag.
        while (true) {
            parser.next();

            // if the end-tag is outlet, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "outlet".equals(parser.getName())) {
                break;
            }
        }

        return outlet;
    }

    public static void copyTo(HashMap<String, String> outlets, UIViewController controller) {
        // HashMap gives no fixed iteration order, so outlets reach the controller in arbitrary
        // order, each key and its value becoming the two arguments of addOutlet.
        for (String key : outlets.keySet()) {
            String value = outlets.get(key);
            controller.addOutlet(key, value);
        }
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
