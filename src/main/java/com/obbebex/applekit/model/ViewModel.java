/*
 * Parses a view element, with its nested subviews, constraints and user-defined runtime
 * attributes, from an XmlPullParser into a tree of view models, then turns that tree into UIView
 * objects. Each read method here expects the parser on its start tag and returns with the parser
 * on the matching end tag. readSubViews hands each child tag to the reader for that model type, so
 * the tree can nest to any depth. createView works depth-first: it instantiates and wires this
 * view through the provider, builds every child, then resolves constraints against the provider's
 * view pool.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.R;
import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViewModel extends Model {

    protected String key;
    protected String contentMode;
    protected String contentHorizontalAlignment;
    protected String contentVerticalAlignment;

    protected UIColor backgroundColor;
    protected UIColor tintColor;
    protected String borderStyle;

    protected boolean opaque;
    protected boolean hidden;

    protected String userLabel;
    /**
     * Starts as true; createView passes it to the built view.
     */
    protected boolean userInteractionEnabled = true;

    protected CGRect frame;
    protected ArrayList<ViewModel> subViews = new ArrayList<ViewModel>();
    protected ArrayList<UserDefinedRuntimeAttributeModel> userDefinedAttributes = new ArrayList<UserDefinedRuntimeAttributeModel>();

    protected boolean translatesAutoresizingMaskIntoConstraints;
    /**
     * Starts false and is passed to the built view last in createView.
     */
    protected boolean clipsSubviews = false;
    protected boolean ambiguous;
    protected boolean misplaced;


    /**
     * Holds one StateModel per state name; setControlState overwrites any entry with the same
     * name.
     */
    HashMap<String, StateModel> controlStates = new HashMap<String, StateModel>();

    /**
     * Filled by readConstraint through addConstraint, and turned into layout constraints by
     * copyConstraints.
     */
    private ArrayList<ConstraintModel> constraints = new ArrayList<ConstraintModel>();

    /**
     * Walks the children of a constraints element until its closing tag and reads only constraint
     * start tags, passing over anything else. require throws when the parser is not on a
     * constraints start tag.
     */
    static void readConstraints(XmlPullParser parser, ViewModel view) throws IOException,
            XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, "", "constraints"); //$NON-NLS-N$

        while (true) {
            parser.next();

            if (parser.getEventType() == XmlPullParser.END_TAG
                    && "constraints".equals(parser.getName())) { //$NON-NLS-1$
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG
                    && "constraint".equals(parser.getName())) { //$NON-NLS-1$
                readConstraint(parser, view);
            }
        }
    }

    /**
     * Stores one ConstraintModel built from the tag's attributes, then skips to the closing
     * constraint tag, so content nested inside the element is discarded.
     */
    static void readConstraint(XmlPullParser parser, ViewModel view) throws IOException,
            XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, "", "constraint"); //$NON-NLS-N$

        ConstraintModel constraint = new ConstraintModel();
        AttributeHelper.readAttributes(parser, constraint);
        view.addConstraint(constraint);

        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG
                    && "constraint".equals(parser.getName())) { //$NON-NLS-1$
                break;
            }
        }
    }

    /**
     * Dispatches each child start tag: subviews, constraints and userDefinedRuntimeAttributes go
     * to their readers, and any other tag, such as a frame, goes to AttributeHelper.readAttribute
     * on this view. Nested views arrive through readSubViews, which recurses back here.
     */
    public static ViewModel readView(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, "", "view"); //$NON-NLS-N$
        ViewModel view = new ViewModel();
        AttributeHelper.readProperties(parser, view);

        while (true) {
            parser.next();
            // Each nested reader consumes input up to its own end tag, so the first view end tag
            // seen here closes this element rather than a nested one.
            if (parser.getEventType() == XmlPullParser.END_TAG
                    && "view".equals(parser.getName())) { //$NON-NLS-1$
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("subviews".equals(parser.getName())) { //$NON-NLS-N$
                    ViewModel.readSubViews(parser, view);
                } else if ("constraints".equals(parser.getName())) { //$NON-NLS-N$
                    ViewModel.readConstraints(parser, view);
                } else if ("userDefinedRuntimeAttributes".equals(parser.getName())) { //$NON-NLS-N$
                    ViewModel.readUserDefinedRuntimeAttributes(parser, view);
                } else {
                    // read frame or other additional properties
                    AttributeHelper.readAttribute(parser, view);
                }

            }
        }
        return view;
    }

    /**
     * Appends one child per recognised tag, so children keep document order. An unlisted tag is
     * not skipped; it is read as an attribute of the parent view instead.
     */
    protected static void readSubViews(XmlPullParser parser, ViewModel view) throws IOException,
            XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, "", "subviews"); //$NON-NLS-N$
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG
                    && "subviews".equals(parser.getName())) { //$NON-NLS-1$
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("label".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(LabelModel.readLabel(parser));
                } else if ("textField".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(TextFieldModel.readTextField(parser));
                } else if ("textView".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(TextViewModel.readTextView(parser));
                } else if ("button".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(ButtonModel.readButton(parser));
                } else if ("imageView".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(ImageViewModel.readImageView(parser));
                } else if ("scrollView".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(ScrollViewModel.readScrollView(parser));
                } else if ("tableView".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(TableViewModel.readTableView(parser));
                } else if ("pickerView".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(PickerViewModel.readPickerView(parser));
                } else if ("segmentedControl".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(SegmentedControlModel.readSegmentedControl(parser));
                } else if ("view".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(ViewModel.readView(parser));
                } else if ("toolbar".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(ToolbarModel.readToolbar(parser));
                } else if ("webView".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(WebViewModel.readWebView(parser));
                } else if ("activityIndicatorView".equals(parser.getName())) { //$NON-NLS-N$
                    view.addChild(ActivityIndicatorViewModel.readIndicatorView(parser));
                } else {
                    // read frame or other additional properties
                    AttributeHelper.readAttribute(parser, view);
                }
            }
        }
    }

    /**
     * Collects userDefinedRuntimeAttribute entries in document order and ignores other elements in
     * the block.
     */
    static void readUserDefinedRuntimeAttributes(XmlPullParser parser, ViewModel view)
            throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, "", "userDefinedRuntimeAttributes"); //$NON-NLS-N$
        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG
                    && "userDefinedRuntimeAttributes".equals(parser.getName())) { //$NON-NLS-1$
                break;
            }


            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("userDefinedRuntimeAttribute".equals(parser.getName())) { //$NON-NLS-N$
                    view.addUserDefinedAttr(UserDefinedRuntimeAttributeModel
                            .readUserDefinedRuntimeAttribute(parser));
                }
            }
        }
    }

    private void addUserDefinedAttr(UserDefinedRuntimeAttributeModel attribute) {
        userDefinedAttributes.add(attribute);
    }

    public void addChild(ViewModel view) {
        subViews.add(view);
    }

    /**
     * As with ArrayList.add, an index below zero or above the current child count throws
     * IndexOutOfBoundsException.
     */
    public void addChild(ViewModel view, int index) {
        subViews.add(index, view);
    }

    public CGRect getFrame() {
        return frame;
    }

    public UIColor getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns the list field itself, so a caller's changes reach this model and the views built
     * from it later.
     */
    public ArrayList<ViewModel> getSubViews() {
        return subViews;
    }

    public void setControlState(String state, StateModel model) {
        controlStates.put(state, model);
    }

    /**
     * Instantiates the resolved class through its no-argument constructor and wires it under this
     * model's id before applying frame, colours, hidden state and widget tags. Any failure,
     * including a class that is not a UIView, is rethrown wrapped in a RuntimeException.
     */
    @Override
    public NSObject newInstance(Class defaultClass, UIModuleProvider provider) {

        defaultClass = findCustomClass(defaultClass);

        try {
            UIView view = (UIView) defaultClass.newInstance();

            // wire and build basic
            provider.wiring(getId(), view);
            if (frame != null) {
                view.frame(frame);
            }

            // Unlike frame and tint, the background colour is passed even when it is null.
            view.backgroundColor(backgroundColor);

            if (tintColor != null) {
                view.tintColor(tintColor);
            }

            view.hidden(hidden);

            if (id != null) {
                view.getWidget().setTag(R.string.sb_id, id);
            }

            if (userLabel != null) {
                view.getWidget().setTag(R.string.user_label, userLabel);
            }
            return view;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns defaultClass unless the model names a custom class, which is loaded relative to the
     * application package: package p and custom class MyView give p.MyView. A load failure throws
     * rather than falling back to defaultClass.
     */
    Class findCustomClass(Class defaultClass) {

        // This runs even when no custom class is set, so AndroidContext must supply an activity
        // whenever views are built.
        String packageName = AndroidContext.activity().getApplication().getPackageName();
        Class clazz = defaultClass;
        // class name specified
        if (customClass != null) {
            try {
                clazz = Class.forName(packageName + "." + customClass); //$NON-NLS-N$
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return clazz;
    }

    /**
     * Builds every child recursively before this view's constraints are copied, so the whole
     * subtree has passed through the provider's wiring before items are looked up in the view
     * pool.
     */
    public UIView createView(UIModuleProvider provider) {
        UIView view = (UIView) newInstance(UIView.class, provider);
        view.userInteractionEnabled(userInteractionEnabled);

        ArrayList<UIView> subUIViews = new ArrayList<UIView>();
        for (ViewModel subViewModel : subViews) {
            subUIViews.add(subViewModel.createView(provider));
        }

        for (UIView subUIView : subUIViews) {
            view.addSubView(subUIView);
        }

        // Runtime attributes and clipping are applied after the children and constraints, on the
        // assembled view.
        copyConstraints(provider, view);
        UserDefinedRuntimeAttributeModel.apply(userDefinedAttributes, view);
        view.clipsSubviews(clipsSubviews);

        return view;
    }

    /**
     * Items are looked up by id in the provider's view pool, and an id that is null or not found
     * resolves to this view. For example, a constraint with no second item gets this view as its
     * second item. A missing attribute name stays null, the relation is always equal, and each
     * constraint is wired under its model id after being added.
     */
    protected void copyConstraints(UIModuleProvider provider, UIView view) {
        HashMap<String, NSObject> viewPool = provider.getViewPool();
        for (ConstraintModel constraintModel : constraints) {
            // A pool entry under that id that is not a UIView fails here with a
            // ClassCastException.
            UIView firstItem = (UIView) viewPool.get(constraintModel.getFirstItem());
            UIView secondItem = (UIView) viewPool.get(constraintModel.getSecondItem());
            if (firstItem == null) {
                firstItem = view;
            }

            if (secondItem == null) {
                secondItem = view;
            }

            NSLayoutConstraint constraint = NSLayoutConstraint.constraintWithItem(
                    constraintModel.getId(), firstItem,
                    constraintModel.getFirstAttribute() != null ? NSLayoutAttribute
                            .valueOf(constraintModel.getFirstAttribute()) : null,
                    NSLayoutRelation.equal, secondItem,
                    constraintModel.getSecondAttribute() != null ? NSLayoutAttribute
                            .valueOf(constraintModel.getSecondAttribute()) : null,
                    constraintModel.getMultiplier(), constraintModel.getConstant());

            view.addConstraint(constraint);
            provider.wiring(constraintModel.id, constraint);
        }
    }

    public void addConstraint(ConstraintModel constraint) {
        constraints.add(constraint);
    }

    /*
     * move up this view's content(subviews) by 20 unit
     */
    public void moveUp20Unit() {
        // Only direct children that have a frame move. Their y drops by 20, so 64 becomes 44,
        // while x, width and height stay the same. Grandchildren are not visited.
        for (ViewModel childView : subViews) {
            if (childView.frame != null) {
                childView.frame = UIKitConstants.CGRectMake(childView.frame.x(), childView.frame.y() - 20.0,
                        childView.frame.width(), childView.frame.height());
            }
        }
    }
}
