/*
 * Holds one state entry's key, title, title colour and image names, parsed from a state element,
 * and exposes them as a dictionary. readState reads the attributes of the current tag. It then
 * passes each nested start tag to AttributeHelper until the state end tag.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.uikit.UIColor;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StateModel extends Model {

    protected String key;
    protected String title;
    protected UIColor titleColor;
    protected String image;
    protected String backgroundImage;

    private NSDictionary attributes;

    public static StateModel readState(XmlPullParser parser) throws IOException, XmlPullParserException {
        // No require check runs here, so the caller must have positioned the parser on the state
        // start tag.
        StateModel viewModel = new StateModel();
        AttributeHelper.readProperties(parser, viewModel);

        // read sub elements until the end of the state element
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG
                    && "state".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                AttributeHelper.readAttribute(parser, viewModel);
            }
        }

        return viewModel;
    }

    public NSDictionary getAttributes() {
        // Builds a new dictionary on every call, pairing each current field value with its key
        // name.
        return NSMutableDictionary.dictionaryWithObjectsAndKeys(
                title, "title",
                titleColor, "titleColor",
                key, "key",
                backgroundImage, "backgroundImage",
                image, "image"
        );
    }

}
