/*
 * Parses a toolbar element with its bar button items and lays them out as a horizontal row inside
 * a UIToolbar. readToolbar hands an items child to readItems, which appends each barButtonItem to
 * the items list in document order. createView later walks that list in the same order, creating
 * each item's view and chaining it to its neighbours with constraints.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIToolbar;
import com.obbebex.uikit.UIView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolbarModel extends ViewModel {

    /**
     * Kept in document order; createView relies on this order for left-to-right placement.
     */
    protected ArrayList<BarButtonItemModel> items = new ArrayList<>();

    public static ViewModel readToolbar(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "toolbar");
        ToolbarModel toolbar = new ToolbarModel();
        AttributeHelper.readProperties(parser, toolbar);

        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "toolbar".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("items".equals(parser.getName())) {
                    readItems(toolbar, parser);
                } else {
                    AttributeHelper.readAttribute(parser, toolbar);
                }
            }
        }
        return toolbar;
    }

    /**
     * Tags under items other than barButtonItem are handed to AttributeHelper.readAttribute with
     * the toolbar as target rather than skipped. Returns at the matching items end tag, which
     * leaves the parser there for readToolbar's loop.
     */
    private static void readItems(ToolbarModel toolbar, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "items");
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "items".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("barButtonItem".equals(parser.getName())) {
                    toolbar.addItem(BarButtonItemModel.readBarButtonItem(parser));
                } else {
                    AttributeHelper.readAttribute(parser, toolbar);
                }
            }
        }
    }

    private void addItem(BarButtonItemModel barButtonItemModel) {
        items.add(barButtonItemModel);
    }

    @Override
    public UIView createView(UIModuleProvider provider) {
        final UIToolbar toolbar = (UIToolbar) newInstance(UIToolbar.class, provider);
        copyConstraints(provider, toolbar);

        // Each item's left edge is tied to the previous item's right edge, so the items touch with
        // no gap. With three items: item 0 left = toolbar left, item 1 left = item 0 right, item 2
        // left = item 1 right, and item 2 right = toolbar right. A single item gets both edges
        // pinned and spans the toolbar; an empty list adds no subviews and no constraints.
        UIView previousView = null;
        for (int i = 0; i < items.size(); i++) {
            BarButtonItemModel itemModel = items.get(i);
            UIView view = itemModel.createView(provider);
            // barButtonItem height equals toolbar height
            toolbar.addConstraint(
                    NSLayoutConstraint.constraintWithItem(view, NSLayoutAttribute.height, NSLayoutRelation.equal,
                            toolbar, NSLayoutAttribute.height, 1f, 0f));
            if (i == 0) {
                // first item left aligned
                toolbar.addConstraint(
                        NSLayoutConstraint.constraintWithItem(view, NSLayoutAttribute.left, NSLayoutRelation.equal,
                                toolbar, NSLayoutAttribute.left, 1f, 0f));
            } else {
                toolbar.addConstraint(
                        NSLayoutConstraint.constraintWithItem(view, NSLayoutAttribute.left, NSLayoutRelation.equal,
                                previousView, NSLayoutAttribute.right, 1f, 0f));
            }
            // Checked independently of the i == 0 branch, so a single item can be both first and
            // last.
            if (i == items.size() - 1) {
                // last item right aligned
                toolbar.addConstraint(
                        NSLayoutConstraint.constraintWithItem(view, NSLayoutAttribute.right, NSLayoutRelation.equal,
                                toolbar, NSLayoutAttribute.right, 1f, 0f));
            }
            toolbar.addSubView(view);
            previousView = view;
        }
        return toolbar;
    }
}
