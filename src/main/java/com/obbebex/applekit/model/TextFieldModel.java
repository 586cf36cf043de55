/*
 * Holds a text field parsed from a textField element and turns it into a UITextField.
 * readTextField walks the element's children until its closing tag, sending constraints and
 * connections children to the inherited readers and any other child tag to
 * AttributeHelper.readAttribute. createView then builds the widget, applies the stored values and
 * constraints, and attaches listeners last.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSTextAlignment;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIFont;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UITextBorderStyle;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextFieldModel extends DataViewModel {

    protected String text;
    protected UIFont font;
    protected UIColor textColor;
    protected double minimumFontSize;
    protected String placeholder;
    protected String textAlignment;
    protected boolean secureTextEntry;
    protected String keyboardType;

    /**
     * Requires the parser to be on a textField start tag with an empty namespace, otherwise
     * require throws. Only start tags are inspected; text and other end tags are skipped, and the
     * loop stops at the first end tag named textField.
     */
    public static TextFieldModel readTextField(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "textField");
        TextFieldModel textField = new TextFieldModel();
        AttributeHelper.readProperties(parser, textField);

        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "textField".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("constraints".equals(parser.getName())) {
                    readConstraints(parser, textField);
                } else if ("connections".equals(parser.getName())) {
                    readConnections(parser, textField);
                } else {
                    AttributeHelper.readAttribute(parser, textField);
                }
            }
        }
        return textField;
    }

    @Override
    public UIView createView(UIModuleProvider provider) {
        // Text, font, keyboard type and alignment are applied only when set, so a missing
        // attribute leaves the widget's own value; secure entry is likewise only ever switched on
        // here, never off.
        UITextField textField = (UITextField) newInstance(UITextField.class, provider);
        wiring(provider, textField);
        textField.setPlaceholder(placeholder);
        if (text != null) {
            textField.text(text);
        }
        // borderStyle comes from the superclass; a missing value falls back to none, and a present
        // one is looked up by name.
        if (borderStyle != null) {
            textField.borderStyle(UITextBorderStyle.valueOf(borderStyle));
        } else {
            textField.borderStyle(UITextBorderStyle.none);
        }
        if (font != null) {
            textField.font(font);
        }
        if (keyboardType != null) {
            textField.setKeyboardType(keyboardType);
        }
        if (secureTextEntry) {
            textField.secureTextEntry(true);
        }
        if (textAlignment != null) {
            textField.textAlignment(NSTextAlignment.valueOf(textAlignment));
        }
        textField.userInteractionEnabled(userInteractionEnabled);
        copyConstraints(provider, textField);
        textField.addListeners();
        return textField;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setSecureTextEntry(boolean secureTextEntry) {
        this.secureTextEntry = secureTextEntry;
    }
}
