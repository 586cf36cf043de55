package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;

/**
 * A control that storyboard actions and segues can be attached to.
 */
public interface NSActionProtocol {

    /**
     * controlEvents picks when the action fires, for example touchUpInside for a tap.
     */
    void addTarget_action_for(NSObject target, Selector action, UIControlEvents controlEvents);

    /**
     * Hands the control the segue that it triggers.
     */
    void triggeredSegue(UIStoryboardSegue segue);
}
