/*
 * Parses segue elements and converts them into UIStoryboardSegue objects for a controller or a
 * sending control. readSegue fills fields with AttributeHelper.readAttributes on the start tag and
 * skips the element's content. The list overload registers every segue on a view controller in one
 * call. The map overload acts only on show and showDetail kinds: it attaches a touch-up-inside
 * action on the sender that calls seguePerform on the controller, then records the segue on both
 * sender and controller. getId prefers the identifier over the base id.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;
import com.obbebex.uikit.NSActionProtocol;
import com.obbebex.uikit.UIControlEvents;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UISegueKind;
import com.obbebex.uikit.UIStoryboardSegue;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SegueModel extends Model {

    protected String destination;
    /**
     * Name of a UISegueKind constant; UISegueKind.valueOf throws IllegalArgumentException for any
     * other string and NullPointerException when it is null.
     */
    protected String kind;
    protected String identifier;
    protected String relationship;

    public static SegueModel readSegue(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", "segue");
        SegueModel segue = new SegueModel();
        AttributeHelper.readAttributes(parser, segue);

        while (true) {
            parser.next();

            // if the end-tag is segue, then stop reading sub element
            if (parser.getEventType() == XmlPullParser.END_TAG && "segue".equals(parser.getName())) {
                break;
            }
        }

        return segue;
    }

    public static void copy(ArrayList<SegueModel> segueModels, UIViewController controller) {
        ArrayList<UIStoryboardSegue> segues = new ArrayList<UIStoryboardSegue>();
        // A null list registers nothing, not even an empty segue list.
        if (segueModels != null) {
            for (SegueModel segueModel : segueModels) {
                // Each segue takes getId, so an identifier attribute wins over the plain id.
                segues.add(new UIStoryboardSegue(segueModel.getId(), UISegueKind.valueOf(segueModel.kind), segueModel.relationship, segueModel.destination));
            }
            controller.addSegues(segues);
        }
    }

    public static void copy(HashMap<String, SegueModel> segueModels, NSActionProtocol sender, UIModuleProvider controller) {
        for (SegueModel segueModel : segueModels.values()) {
            UISegueKind kind = UISegueKind.valueOf(segueModel.kind);
            // modal and present kinds are accepted but produce no action and no segue.
            switch (kind) {
                case show: {
                    // The provider is cast to NSObject as the action target, so a provider that is
                    // not an NSObject fails here with ClassCastException.
                    sender.addTarget_action_for(
                            (NSObject)controller,
                            new Selector("seguePerform(_:)"),
                            UIControlEvents.touchUpInside
                    );

                    UIStoryboardSegue segue = new UIStoryboardSegue(
                            segueModel.getId(),
                            UISegueKind.valueOf(segueModel.kind),
                            segueModel.relationship,
                            segueModel.destination
                    );
                    // The same segue instance is given to the sender and to the controller, so
                    // both hold one shared object.
                    sender.triggeredSegue(segue);
                    controller.addSegue(segue);
                    break;
                }
                case modal: {
                    break;
                }
                case showDetail: {
                    sender.addTarget_action_for(
                                    (NSObject)controller,
                            new Selector("seguePerform(_:)"),
                            UIControlEvents.touchUpInside
                    );

                    UIStoryboardSegue segue = new UIStoryboardSegue(
                            segueModel.getId(),
                            UISegueKind.valueOf(
                                    segueModel.kind
                            ),
                            segueModel.relationship,
                            segueModel.destination
                    );
                    sender.triggeredSegue(segue);

                    controller.addSegue(segue);
                    break;
                }
                case present: {
                    break;
                }
            }
        }
    }

    @Override
    public String getId() {
        // A segue with an identifier reports that; otherwise it falls back to the inherited id.
        if (identifier != null) {
            return identifier;
        } else {
            return id;
        }
    }

    public String getKind() {
        return kind;
    }
}
