/*
 * Reads a userDefinedRuntimeAttribute element into a key path, type and value, and applies a list
 * of such entries to a view. readUserDefinedRuntimeAttribute hands every nested start tag to
 * AttributeHelper.readAttribute until the matching end tag.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserDefinedRuntimeAttributeModel extends Model {

    protected String keyPath;
    protected String type;
    protected String value;

    public static UserDefinedRuntimeAttributeModel readUserDefinedRuntimeAttribute(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "userDefinedRuntimeAttribute");
        UserDefinedRuntimeAttributeModel model = new UserDefinedRuntimeAttributeModel();
        AttributeHelper.readProperties(parser, model);
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "userDefinedRuntimeAttribute".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                AttributeHelper.readAttribute(parser, model);
            }
        }
        return model;
    }

    /**
     * For each entry, in list order, passes the key path, value and type to the view and then
     * calls setupLayer again, so the layer is set up once per entry; an empty list leaves the view
     * untouched.
     */
    public static void apply(ArrayList<UserDefinedRuntimeAttributeModel> keyPathUserDefinedAttributes, UIView _view) {
        for (UserDefinedRuntimeAttributeModel model : keyPathUserDefinedAttributes) {
            _view.setUserDefinedAttribute(model.keyPath, model.value, model.type);
            _view.setupLayer();
        }
    }
}
