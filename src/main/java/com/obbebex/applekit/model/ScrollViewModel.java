/*
 * Parses a scrollView element into a model with subviews and constraints, and builds a
 * UIScrollView from it. readScrollView reads the start tag's attributes, then routes subviews,
 * constraints and other child elements to their readers until the closing tag. createView builds
 * each child model's view recursively with the same controller. It places those views inside the
 * scroll view's content view rather than on the scroll view itself, then copies the constraints.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIScrollView;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScrollViewModel extends ViewModel {

    public static ViewModel readScrollView(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "scrollView");

        ScrollViewModel scrollView = new ScrollViewModel();
        AttributeHelper.readProperties(parser, scrollView);

        while (true) {
            parser.next();

            // if the end-tag is scrollView, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "scrollView".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read scrollView subviews
                if ("subviews".equals(parser.getName())) {
                    readSubViews(parser, scrollView);
                }
                // read scrollView constraints
                else if ("constraints".equals(parser.getName())) {
                    readConstraints(parser, scrollView);
                } else {
                    AttributeHelper.readAttribute(parser, scrollView);
                }
            }
        }

        return scrollView;
    }

    @Override
    public UIView createView(UIModuleProvider controller) {
        UIScrollView scrollView = (UIScrollView) newInstance(UIScrollView.class, controller);

        for (ViewModel subView : subViews) {
            scrollView.getContentView().addSubView(subView.createView(controller));
        }
        // Constraints are copied only after every subview has been created and added to the
        // content view.
        copyConstraints(controller, scrollView);

        return scrollView;
    }
}
