/*
 * Builds a picker view model from a pickerView element and later turns it into a UIPickerView.
 * readPickerView takes attributes from the start tag and then dispatches the child elements.
 * Constraints and connections go to the inherited readers, and any other child is handed to
 * AttributeHelper as a single attribute. createView instantiates the view, wires it and copies the
 * constraints before initializing the adapter.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIPickerView;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PickerViewModel extends DataViewModel {

    public static ViewModel readPickerView(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "pickerView");

        PickerViewModel pickerView = new PickerViewModel();
        AttributeHelper.readProperties(parser, pickerView);

        while (true) {
            parser.next();

            // if the end-tag is pickerView, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "pickerView".equals(parser.getName())) {
                break;
            }

            // Only start tags are dispatched; text and the end tags of children fall through and
            // the loop continues.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("constraints".equals(parser.getName())) {
                    readConstraints(parser, pickerView);
                } else if ("connections".equals(parser.getName())) {
                    readConnections(parser, pickerView);
                } else {
                    AttributeHelper.readAttribute(parser, pickerView);
                }
            }
        }



        return pickerView;
    }

    @Override
    public UIView createView(UIModuleProvider controller) {
        UIPickerView pickerView = (UIPickerView) newInstance(UIPickerView.class, controller);
        wiring(controller, pickerView);
        copyConstraints(controller, pickerView);
        // Adapter setup runs last, after wiring and constraints have been applied to the view.
        pickerView.initializeAdapter();

        return pickerView;
    }
}
