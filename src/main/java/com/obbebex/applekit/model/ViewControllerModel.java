/*
 * Models a view controller read from a viewController element and builds a UIViewController from
 * it. readViewController collects the root view, tab bar item, navigation item, connections and
 * layout guides. setView then adds a guide view plus constraints for every layout guide already
 * recorded, so layoutGuides must come before the view in the document for guides to appear.
 * initiateController later creates the controller, copies outlets and segues onto it, builds the
 * view tree with the controller as provider, and attaches the navigation and tab bar items.
 */
package com.obbebex.applekit.model;

import android.app.Activity;
import android.os.Build;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIStoryboard;
import com.obbebex.uikit.UITabBarItem;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViewControllerModel extends Model implements Navigable {

    protected ViewModel view;
    protected NavigationItemModel navigationItem;
    protected String title;
    protected ArrayList<SegueModel> segues = new ArrayList<>();
    protected TabBarItemModel tabBarItem;
    private HashMap<String, String> outlets = new HashMap<>();
    private HashMap<String, String> layoutGuides = new HashMap<>(); // K: type, V: reference
    protected String storyboardIdentifier;

    public static ViewControllerModel readViewController(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "viewController");
        ViewControllerModel model = new ViewControllerModel();
        AttributeHelper.readProperties(parser, model);

        // Only the listed child tags are handled; any other start tag, including tags nested
        // inside unhandled elements, is simply passed over by the loop.
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "viewController".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("view".equals(parser.getName())) {
                    final ViewModel view = ViewModel.readView(parser);
                    // below API 21 the view is moved up by 20 units
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        view.moveUp20Unit();
                    }
                    model.setView(view);
                } else if ("tabBarItem".equals(parser.getName())) {
                    model.tabBarItem = TabBarItemModel.readTabBarItem(parser);
                } else if ("navigationItem".equals(parser.getName())) {
                    model.navigationItem = NavigationItemModel.readNavigationItem(parser);
                } else if ("connections".equals(parser.getName())) {
                    readConnections(parser, model);
                } else if ("layoutGuides".equals(parser.getName())) {
                    readLayoutGuides(parser, model);
                }
            }
        }

        return model;
    }

    /**
     * Records each viewControllerLayoutGuide as type to id; a second guide with the same type
     * replaces the first. Other tags inside layoutGuides are ignored.
     */
    private static void readLayoutGuides(XmlPullParser parser, ViewControllerModel model) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "layoutGuides");
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "layoutGuides".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("viewControllerLayoutGuide".equals(parser.getName())) {
                    final String type = parser.getAttributeValue(null, "type");
                    final String id = parser.getAttributeValue(null, "id");
                    model.addLayoutGuide(id, type);
                }
            }
        }
    }

    /**
     * Shared with other Navigable models. Segues and actions go through the interface, but an
     * outlet is cast to ViewControllerModel, so an outlet element under any other Navigable throws
     * ClassCastException.
     */
    static void readConnections(XmlPullParser parser, Navigable model) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "connections");
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG && "connections".equals(parser.getName())) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("segue".equals(parser.getName())) {
                    model.addSegue(SegueModel.readSegue(parser));
                } else if ("action".equals(parser.getName())) {
                    model.addAction(ActionModel.readAction(parser));
                } else if ("outlet".equals(parser.getName())) {
                    final OutletModel outlet = OutletModel.readOutlet(parser);
                    ((ViewControllerModel) model).addOutlet(outlet);
                }

            }
        }
    }

    public ViewModel getView() {
        return view;
    }

    public void setView(ViewModel view) {
        this.view = view;
        // For each recorded guide type, builds a 20 by 1 guide view with the recorded id, ties it
        // to the root view, and gives it a zero-constant height constraint of its own.
        Set<String> keys = layoutGuides.keySet();
        for (String key : keys) {
            final LayoutGuideViewModel guide = new LayoutGuideViewModel();
            guide.setId(layoutGuides.get(key));
            guide.frame = UIKitConstants.CGRectMake(0, 0, 20, 1);
            final ConstraintModel guideLayout = new ConstraintModel();
            // Every guide's view constraint gets this same fixed id, and every height constraint
            // below gets the other fixed id.
            guideLayout.id = "000-000-000";
            guideLayout.firstItem = layoutGuides.get(key);
            guideLayout.secondItem = view.getId();
            // The top guide sits at the view's barHeight plus the status bar height on API 21 and
            // above, or plus 0 below it. Any other type is treated as a bottom guide pinned to the
            // view's bottom.
            if ("top".equals(key)) {
                guide.backgroundColor = UIColor.red();
                guideLayout.firstAttribute = "top";
                guideLayout.secondAttribute = "barHeight";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    guideLayout.constant = "0";
                } else {
                    // top guide is offset by the status bar height
                    guideLayout.constant = String.valueOf(UIScreen.mainScreen().statusBarHeight);

                }
            } else {
                guide.backgroundColor = UIColor.blue();
                guideLayout.firstAttribute = "bottom";
                guideLayout.secondAttribute = "bottom";
                guideLayout.constant = "0";
            }
            guideLayout.multiplier = "1:1";
            // layout guides are inserted as the first child
            view.addChild(guide, 0);
            view.addConstraint(guideLayout);

            final ConstraintModel heightLayout = new ConstraintModel();
            heightLayout.id = "111-111-111";
            heightLayout.firstItem = layoutGuides.get(key);
            heightLayout.firstAttribute = "height";
            // No second item, so this constrains the guide's own height with constant 0.
            heightLayout.secondItem = null;
            heightLayout.secondAttribute = null;
            heightLayout.multiplier = "1:1";
            heightLayout.constant = "0";
            guide.addConstraint(heightLayout);
        }
    }

    public ArrayList<SegueModel> getSegues() {
        return segues;
    }

    @Override
    public void addSegue(SegueModel segue) {
        segues.add(segue);
    }

    @Override
    public void addAction(ActionModel action) {

    }

    private void addOutlet(OutletModel outlet) {
        // Keyed by destination, so a later outlet with the same destination overwrites the earlier
        // property.
        outlets.put(outlet.destination, outlet.property);
    }

    private void addLayoutGuide(String id, String type) {
        layoutGuides.put(type, id);
    }

    public UIViewController initiateController(Activity destinationActivity, UIStoryboard _storyboard) {
        // The controller is created with no provider and registered in its own view pool under
        // this model's id. Outlets and segues are copied before the view tree is built with the
        // controller as provider.
        UIViewController _controller = (UIViewController) newInstance(UIViewController.class, null);
        _controller.getViewPool().put(getId(), _controller);
        _controller._storyboard = _storyboard;
        OutletModel.copyTo(outlets, _controller);
        SegueModel.copy(segues, _controller);

        // Requires a view element to have been read; otherwise getView() returns null.
        _controller.view(getView().createView(_controller));
        // When no navigationItem element was read, one is created from title and kept on the
        // model, so later calls reuse it.
        if (navigationItem == null) {
            navigationItem = new NavigationItemModel();
            navigationItem.setTitle(title);
        }
        _controller.navigationItem = navigationItem.createNavigationItem(_controller);

        if (tabBarItem != null) {
            _controller.tabBarItem = (UITabBarItem) tabBarItem.createView(_controller);
        }
        return _controller;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, String> getOutlets() {
        return outlets;
    }

    public String getStoryboardIdentifier() {
        return storyboardIdentifier;
    }
}
