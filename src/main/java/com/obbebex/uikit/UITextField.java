/*
 * Wraps a single-line EditText as a text field. initAndroidWidget builds the widget, and every
 * other method casts the shared widget field back to EditText, so the widget must exist before any
 * of them runs. The text watcher and focus listener are built lazily and kept in fields:
 * addListeners attaches both, and text(String) detaches and re-attaches the same watcher around a
 * change made in code. becomeFirstResponder gives the field focus and the soft keyboard on the UI
 * thread, and resignFirstResponder takes focus away by briefly making the field unfocusable.
 */
package com.obbebex.uikit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.NSTextAlignment;

public class UITextField extends UIAbstractText {

    /**
     * Null until getTextWatcher first runs; text(String) checks for null, so a field whose
     * listeners were never added just sets its text.
     */
    protected TextWatcher textWatcher;
    private View.OnFocusChangeListener focusChangeListener;

    @Override
    protected View initAndroidWidget() {
        // An anonymous subclass lets measuring be overridden, and it reaches the enclosing field
        // through UITextField.this.
        EditText editText = new EditText(AndroidContext.activity()) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                if (!UITextField.this.isRootView()) {
                    //must be same size as android widget !
                    UIScreen screen = UIScreen.mainScreen();
                    CGRect frame = UITextField.this.frame();
                    // Converts the frame from points to pixels and forces that as an exact size
                    // whatever the text asks for; for example, a 100 by 40 frame at scale 2
                    // measures 200 by 80 pixels, and the int cast drops any fraction.
                    setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) (frame.width() * screen.scale), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((int) (frame.height() * screen.scale), MeasureSpec.EXACTLY));
                }
            }
        };
        editText.setLayoutParams(getDefaultLayoutParams());
        // Padding is given in raw pixels and is not multiplied by the screen scale, unlike the
        // frame.
        editText.setPadding(15, 3, 15, 3);
        // The action key is set to Done with that label, and single-line mode keeps Enter from
        // adding new lines.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
        editText.setSingleLine(true);

        return editText;
    }

    @Override
    public void resignFirstResponder() {
        super.resignFirstResponder();

        EditText editText = (EditText) widget;
        // Making the field unfocusable makes Android drop its focus, and clearing the decor view
        // removes any focus left in the window. Both flags are then set back, because turning
        // focusable off also turns off focus in touch mode, and without it a tap could not focus
        // the field again.
        editText.setFocusable(false);
        AndroidContext.activity().getWindow().getDecorView().clearFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }


    public void setPlaceholder(String placeholder) {
        ((EditText) widget).setHint(placeholder);
    }

    public void borderStyle(UITextBorderStyle borderStyle) {
        EditText editText = (EditText) widget;
        GradientDrawable gd = new GradientDrawable();
        // Every style uses a white fill, and only the stroke and corners differ.
        gd.setColor(Color.WHITE);

        switch (borderStyle) {
            case roundedRect:
                gd.setCornerRadius(10f);
                gd.setStroke(1, Color.GRAY);
                break;
            case line:
                gd.setCornerRadius(0);
                gd.setStroke(1, Color.BLACK);
                break;
            case none:
                gd.setCornerRadius(0);
                // A white stroke on the white fill shows no visible line.
                gd.setStroke(1, Color.WHITE);
                break;
            // Any other style keeps the white fill with no stroke and square corners.
            default:
                break;
        }

        // This replaces the widget's existing background.
        editText.setBackgroundDrawable(gd);

    }

    public void font(UIFont uiFont) {

        EditText editText = (EditText) widget;
        editText.setTypeface(uiFont.getTypeface());
        // Android reads setTextSize(float) in scaled pixels.
        editText.setTextSize(uiFont.getTextSize());
    }


    public String text() {
        return ((EditText) widget).getText().toString();
    }


    /**
     * Built once and reused, so text(String) can later remove the very same instance.
     */
    private TextWatcher getTextWatcher() {
        if (textWatcher == null) textWatcher = new TextWatcherImpl(this);
        return textWatcher;
    }

    private View.OnFocusChangeListener getFocusChangeListener() {
        if (focusChangeListener == null) focusChangeListener = new FocusChangeListenerImpl(this);
        return focusChangeListener;
    }


    /**
     * The widget must already exist, and the watcher attached here is the one text(String)
     * detaches around changes made in code.
     */
    public void addListeners() {
        EditText editText = (EditText) widget;
        editText.addTextChangedListener(getTextWatcher());
        editText.setOnFocusChangeListener(getFocusChangeListener());
    }


    public void text(String str) {
        // Text set in code is no edit: as in UIKit, the delegate is not asked.
        if (textWatcher != null) ((EditText) widget).removeTextChangedListener(textWatcher);
        ((EditText) widget).setText(str);
        // Re-attached after setText, so later typing still reaches the watcher.
        if (textWatcher != null) ((EditText) widget).addTextChangedListener(textWatcher);
    }


    public void text(NSString str) {
        // A null str throws NullPointerException here, and the same holds for nstext.
        text(str.toString());
    }

    public void nstext(NSString str) {
        text(str.toString());
    }


    /**
     * Only sets the EditText's enabled state; super is not called.
     */
    @Override
    public void userInteractionEnabled(boolean enabled) {
        ((EditText) widget).setEnabled(enabled);
    }

    public void becomeFirstResponder() {
        // Views may only be touched on the UI thread, so a call from another thread is posted
        // there and runs after this method returns.
        if (com.obbebex.foundation.Thread.isMainThread()) {
            _becomeFirstResponder();
        } else {
            AndroidContext.activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _becomeFirstResponder();
                }
            });
        }
    }

    private void _becomeFirstResponder() {

        GlobalFunctions.print("_becomeFirstResponder: " + this);

        EditText editText = (EditText) widget;
        // Focus comes first so the soft keyboard opens for this field, and SHOW_FORCED asks for
        // the keyboard even where the system would not show it on its own.
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) AndroidContext.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

    }


    public void setKeyboardType(String type) {
        final EditText tv = (EditText) this.widget;
        // Unknown or null types leave the input type unchanged, and the comparison is
        // case-sensitive.
        if ("numberPad".equals(type)) {
            tv.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("emailAddress".equals(type)) {
            // The email variation is combined with the text class, since a variation flag alone
            // names no input class.
            tv.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        } else if ("phonePad".equals(type)) {
            tv.setInputType(InputType.TYPE_CLASS_PHONE);
        }

    }

    public void secureTextEntry(boolean secureTextEntry) {
        EditText editText = (EditText) widget;
        // Turning secure entry off puts back the single-line transformation the mask replaced.
        if (secureTextEntry) {
            // The mask changes only how characters are shown, and the input type and the stored
            // text stay as they were.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        }
    }

    public void textAlignment(NSTextAlignment textAlignment) {
        EditText editText = (EditText) widget;
        // natural is treated like left, every case centres the text vertically, and a value with
        // no case leaves the gravity unchanged.
        switch (textAlignment) {
            case natural:
            case left:
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case center:
                editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
            case right:
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
        }

    }

}
