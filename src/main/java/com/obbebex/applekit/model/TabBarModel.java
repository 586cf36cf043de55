/*
 * Parses a tabBar element into colour settings and builds a UITabBar from them. readTabBar reads
 * the start-tag attributes, then hands every nested start tag to AttributeHelper until the tabBar
 * end tag. createView copies constraints and applies the selected image tint only when one was
 * parsed.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UITabBar;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TabBarModel extends ViewModel {

    protected UIColor selectedImageTintColor;
    protected UIColor barTintColor;

    public static TabBarModel readTabBar(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "tabBar");

        TabBarModel tabBar = new TabBarModel();
        AttributeHelper.readProperties(parser, tabBar);

        while (true) {
            parser.next();

            // if the end-tag is tabBar, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "tabBar".equals(parser.getName())) {
                break;
            }

            // Every child is treated as an attribute source; subviews or constraints children get
            // no separate handling here.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                AttributeHelper.readAttribute(parser, tabBar);
            }
        }

        return tabBar;
    }

    @Override
    public UIView createView(UIModuleProvider controller) {
        UITabBar tabBar = (UITabBar) newInstance(UITabBar.class, controller);
        copyConstraints(controller, tabBar);

        // A null tint leaves the tab bar's own default in place.
        if (this.selectedImageTintColor != null) {
            tabBar.selectedImageTintColor(this.selectedImageTintColor);
        }

        return tabBar;
    }
}
