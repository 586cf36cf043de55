/*
 * Parses a tabBarController element and builds a UITabBarController from it. readTabBarController
 * reads the start-tag attributes and then keeps only two children. A tabBar child is read into a
 * TabBarModel, and a connections child goes to the inherited reader. initiateController creates
 * the controller, sets its root flag, attaches the storyboard and registers segues. It then builds
 * the tab bar view with the controller itself as provider.
 */
package com.obbebex.applekit.model;

import android.app.Activity;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIStoryboard;
import com.obbebex.uikit.UITabBar;
import com.obbebex.uikit.UITabBarController;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TabBarControllerModel extends ViewControllerModel {

    protected boolean navigationBarHidden = false;
    protected NavigationBarModel navigationBar;
    protected TabBarModel tabBarModel;

    /**
     * Passed to setRootController when the controller is built; defaults to false.
     */
    protected boolean appRoot = false;

    public static TabBarControllerModel readTabBarController(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "tabBarController");

        TabBarControllerModel viewController = new TabBarControllerModel();
        AttributeHelper.readProperties(parser, viewController);


        while (true) {
            parser.next();

            // if the end-tag is tabBarController, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "tabBarController".equals(parser.getName())) {
                break;
            }

            // Children other than tabBar and connections are not passed to AttributeHelper here,
            // so their attributes are ignored.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // read the tab bar
                if ("tabBar".equals(parser.getName())) {
                    viewController.tabBarModel = TabBarModel.readTabBar(parser);
                }
                // read viewController connections
                else if ("connections".equals(parser.getName())) {
                    readConnections(parser, viewController);
                }
            }
        }

        return viewController;
    }

    @Override
    public UIViewController initiateController(Activity activity, UIStoryboard storyboard) {
        // Created with a null provider, unlike views, which receive their controller.
        UITabBarController controller = (UITabBarController) newInstance(UITabBarController.class, null);
        controller.setRootController(appRoot);
        controller._storyboard = storyboard;

        SegueModel.copy(segues, controller);

        // Without a tabBar child no tab bar view is set on the controller.
        if (tabBarModel != null) {
            controller.tabBar((UITabBar) tabBarModel.createView(controller));
        }

        return controller;
    }
}
