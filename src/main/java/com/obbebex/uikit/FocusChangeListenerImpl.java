package com.obbebex.uikit;

import android.view.View;

import com.obbebex.foundation.NSObject;

/**
 * Asks a text field's delegate whether editing may begin when the field gains focus; a refusal
 * takes the focus away again.
 */
public class FocusChangeListenerImpl extends NSObject implements View.OnFocusChangeListener {
    UIAbstractText sender;

    public FocusChangeListenerImpl(UIAbstractText sender) {
        this.sender = sender;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only text fields with a UITextFieldDelegate are asked. Any other sender or delegate
        // keeps the focus, and losing focus asks nothing.
        if (hasFocus && sender instanceof UITextField && sender.delegate instanceof UITextFieldDelegate
                && !((UITextFieldDelegate) sender.delegate).textFieldShouldBeginEditing((UITextField) sender)) {
            view.clearFocus();
        }
    }
}
