/*
 * Callbacks a text field's delegate answers: whether editing may begin, whether return is handled,
 * and whether a range may change.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSRange;
import com.obbebex.foundation.NSString;

public interface UITextFieldDelegate {

    boolean textFieldShouldBeginEditing(UITextField sender);

    boolean textFieldShouldReturn(UITextField sender);

    boolean shouldChangeTextInRange(UITextField sender, NSRange range, NSString replacementString);
}
