/*
 * Holds a text view parsed from a textView element and builds the matching UITextView. createView
 * wires the view, copies constraints and attaches listeners before it applies text, font, colour
 * and the editable flag.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIFont;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UITextView;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextViewModel extends DataViewModel {

    protected String text;
    protected UIFont font;
    protected UIColor textColor;
    protected double minimumFontSize;
    protected String textAlignment;
    /**
     * Defaults to true, so a textView without an editable setting yields an editable view.
     */
    protected boolean editable = true;

    public static TextViewModel readTextView(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The loop ends at the first textView end tag; constraints and connections children go to
        // the inherited readers and every other child tag goes to AttributeHelper.readAttribute.
        parser.require(XmlPullParser.START_TAG, "", "textView");
        TextViewModel tv = new TextViewModel();
        AttributeHelper.readProperties(parser, tv);
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "textView".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("constraints".equals(parser.getName())) {
                    readConstraints(parser, tv);
                } else if ("connections".equals(parser.getName())) {
                    readConnections(parser, tv);
                } else {
                    AttributeHelper.readAttribute(parser, tv);
                }
            }
        }
        return tv;
    }

    @Override
    public UIView createView(UIModuleProvider provider) {
        final UITextView textView = (UITextView) newInstance(UITextView.class, provider);
        wiring(provider, textView);
        copyConstraints(provider, textView);
        textView.addListeners();
        // Text and font are passed on even when null, unlike textColor, which is applied only when
        // set.
        textView.text(text);
        textView.font(font);
        if (textColor != null) {
            textView.textColor(textColor);
        }
        textView.setEditable(editable);
        return textView;
    }
}
