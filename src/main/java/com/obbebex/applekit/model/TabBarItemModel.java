/*
 * Parses a tabBarItem element and builds a UITabBarItem whose image is loaded through an operation
 * queue. readTabBarItem reads attributes and passes each nested start tag to AttributeHelper.
 * createView sets the title at once and, when an image name is present, queues a LoadImageOp on
 * the default queue. That operation looks the image up and hands it to the main thread, where
 * setImage applies it to the item.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSOperation;
import com.obbebex.foundation.NSOperationQueue;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UITabBarItem;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TabBarItemModel extends ViewModel {

    protected String title;
    protected String image;
    protected UIColor barTintColor;

    public static TabBarItemModel readTabBarItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "tabBarItem");

        TabBarItemModel tabBarItem = new TabBarItemModel();
        AttributeHelper.readProperties(parser, tabBarItem);

        while (true) {
            parser.next();

            // if the end-tag is tabBarItem, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "tabBarItem".equals(parser.getName())) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                AttributeHelper.readAttribute(parser, tabBarItem);
            }
        }

        return tabBarItem;
    }

    @Override
    public UIView createView(UIModuleProvider controller) {

        UITabBarItem tabBarItem = (UITabBarItem) newInstance(UITabBarItem.class, controller);

        tabBarItem.title(title);
        if (image != null) {
            // The item is returned before the image is set, so callers first see it without an
            // image.
            NSOperationQueue.defaultQueue().addOperation(new LoadImageOp(tabBarItem, image));
        }

        return tabBarItem;
    }

    private static class LoadImageOp extends NSOperation {

        private UITabBarItem tabBarItem;
        private String imageName;

        public LoadImageOp(UITabBarItem tabBarItem, String imageName) {
            this.tabBarItem = tabBarItem;
            this.imageName = imageName;
        }

        @Override
        public void main() {
            // A name that resolves to no image leaves the item without one.
            UIImage image = UIImage.imageNamed(imageName);
            if (image != null) {
                // The selector string names setImage below, so renaming that method breaks the
                // callback; false means this operation does not wait for the main thread to run
                // it.
                performSelector_onMainThread_with_waitUntilDone(
                        selector("setImage(_:)"),
                        image,
                        false);
            }
        }

        protected void setImage(UIImage image) {
            tabBarItem.image(image);
        }
    }
}
