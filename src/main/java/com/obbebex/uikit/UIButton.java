/*
 * Android Button shown as a UIKit button: no background frame, a centred single-line title in the
 * default blue. Targets and selectors registered with addTarget_action_for are kept in order. On
 * each click the entries registered for touchUpInside are performed with the button as argument;
 * entries for other events are stored but nothing in this class fires them. customizeButton, font,
 * setTextColor, setTitle_forState and contentHorizontalAlignment restyle the same widget.
 */
package com.obbebex.uikit;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;

import java.util.ArrayList;

/**
 * A transparent, centred title over a tap area; a tap performs every touchUpInside action on its
 * target with the button as sender.
 */
public class UIButton extends UIView implements NSActionProtocol {
    /**
     * One registration; duplicates are kept, so a target and selector added twice fire twice per
     * tap.
     */
    private static class Action {
        final NSObject target;
        final Selector selector;
        final UIControlEvents controlEvents;

        Action(NSObject target, Selector selector, UIControlEvents controlEvents) {
            this.target = target;
            this.selector = selector;
            this.controlEvents = controlEvents;
        }
    }

    private final ArrayList<Action> actions = new ArrayList<Action>();
    private UIStoryboardSegue triggeredSegue;

    public UIButton() {
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iterating over a copy lets an action register more targets during the click
                // without a ConcurrentModificationException; the new ones fire from the next click
                // on.
                for (Action action : new ArrayList<Action>(actions)) {
                    if (action.controlEvents == UIControlEvents.touchUpInside) {
                        action.target.perform_with(action.selector, UIButton.this);
                    }
                }
            }
        });
    }

    @Override
    protected View initAndroidWidget() {
        Button textView = new Button(AndroidContext.activity());
        // Dropping the background removes the platform button frame, and the zero minimum heights
        // let the button shrink to its text.
        textView.setBackground(null);
        textView.setAllCaps(false);
        textView.setMinHeight(0);
        textView.setMinimumHeight(0);
        textView.setLayoutParams(getDefaultLayoutParams());
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextColor(UIKitConstants.defaultBlueColor.intValue());
        return textView;
    }

    @Override
    public void addTarget_action_for(NSObject target, Selector action, UIControlEvents controlEvents) {
        actions.add(new Action(target, action, controlEvents));
    }

    @Override
    public void triggeredSegue(UIStoryboardSegue segue) {
        // Only the last segue set is kept; a tap does not perform it here, and callers read it
        // back through triggeredSegue().
        this.triggeredSegue = segue;
    }

    public UIStoryboardSegue triggeredSegue() {
        return triggeredSegue;
    }

    /**
     * Keys: title, titleColor (UIColor), image and backgroundImage (asset names).
     */
    public void customizeButton(NSDictionary attributes) {
        TextView textView = (TextView) widget;
        // Each key is optional and a missing one leaves that property as it was; a value of the
        // wrong type throws ClassCastException.
        String title = (String) attributes.object_forKey("title");
        if (title != null) {
            textView.setText(title);
        }
        UIColor titleColor = (UIColor) attributes.object_forKey("titleColor");
        if (titleColor != null) {
            setTextColor(titleColor);
        }
        // The image is placed to the left of the title; a name with no matching asset gives null
        // and is skipped.
        UIImage image = imageNamed((String) attributes.object_forKey("image"));
        if (image != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(image.getDrawable(), null, null, null);
        }
        UIImage backgroundImage = imageNamed((String) attributes.object_forKey("backgroundImage"));
        if (backgroundImage != null) {
            textView.setBackground(backgroundImage.getDrawable());
        }
    }

    private static UIImage imageNamed(String name) {
        return name == null ? null : UIImage.imageNamed(name);
    }

    public void font(UIFont font) {
        TextView textView = (TextView) widget;
        // getTextSize converts the font's points into the sp unit that TextView.setTextSize
        // expects.
        textView.setTypeface(font.getTypeface());
        textView.setTextSize(font.getTextSize());
    }

    public void setTextColor(UIColor color) {
        ((TextView) widget).setTextColor(color.intValue());
    }

    /**
     * Only the normal state's title is shown.
     */
    public void setTitle_forState(String title, UIControlState state) {
        if (state == UIControlState.normal) {
            ((TextView) widget).setText(title);
        }
    }

    public void contentHorizontalAlignment(UIControlContentHorizontalAlignment alignment) {
        TextView textView = (TextView) widget;
        // leading and trailing are treated as left and right whatever the layout direction; center
        // and fill both centre the title, and a null alignment throws.
        switch (alignment) {
            case left:
            case leading:
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case right:
            case trailing:
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
                break;
        }
    }
}
