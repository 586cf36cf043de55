/*
 * Wraps a multi-line EditText whose drawing can be layered. Each draw pass builds a context for
 * this view, runs the stock text drawing only when drawOverridden is set, and then paints the
 * context's bitmap if anything was drawn into it. addListeners attaches only the focus listener,
 * and the lazily built text watcher is attached by setEditable(true) and removed by
 * setEditable(false).
 */
package com.obbebex.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSTextAlignment;

public class UITextView extends UIAbstractText {

    protected TextWatcher textWatcher;
    protected View.OnFocusChangeListener focusChangeListener;


    @Override
    protected View initAndroidWidget() {
        EditText textView = new EditText(AndroidContext.activity()) {
            @Override
            protected void onDraw(Canvas canvas) {

                CGContextRef context = UIKitConstants.createCGContext(canvas, UITextView.this);

                // When drawOverridden is false, the EditText's own drawing is skipped and only the
                // context bitmap can appear.
                if (drawOverridden) super.onDraw(canvas);

                // The bitmap is painted at the view's origin, and only when something was drawn
                // into it during this pass.
                if (context.isDirty()) canvas.drawBitmap(context.bitmap, 0, 0, null);
            }
        };
        textView.setLayoutParams(getDefaultLayoutParams());
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        // Starts top-left, but textAlignment later replaces this gravity with one that centres the
        // text vertically.
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        textView.setPadding(15, 15, 15, 15);

        return textView;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Each side is multiplied by the screen scale after it is cast to int; for example, a
        // scale of 2.75 becomes 2, so a left of 10 gives 20 pixels.
        widget.setPadding((int) UIScreen.mainScreen().scale * left, (int) UIScreen.mainScreen().scale * top, (int) UIScreen.mainScreen().scale * right, (int) UIScreen.mainScreen().scale * bottom);
    }


    public void singleLine() {
        TextView tv = (TextView) widget;
        tv.setSingleLine(true);
        // Text too long for the one line is cut at the end and shown with an ellipsis.
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }


    public void font(UIFont font) {
        EditText editText = (EditText) widget;
        editText.setTypeface(font.getTypeface());
        editText.setTextSize(font.getTextSize());
    }

    public void textColor(UIColor color) {
        ((EditText) widget).setTextColor(color.intValue());
    }

    public void setEditable(boolean editable) {
        EditText editText = (EditText) widget;
        if (!editable) {
            // The text stays selectable for copying, while the null key listener blocks typing and
            // the cursor is hidden.
            editText.setTextIsSelectable(true);
            editText.setKeyListener(null);
            editText.setCursorVisible(false);
            editText.removeTextChangedListener(getTextWatcher());
        } else editText.addTextChangedListener(getTextWatcher());

    }


    public void textAlignment(NSTextAlignment textAlignment) {
        EditText editText = (EditText) widget;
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


    public String text() {
        return ((EditText) widget).getText().toString();
    }

    /**
     * The watcher is not detached here, so an attached watcher also sees this change.
     */
    public void text(String str) {
        ((EditText) widget).setText(str);
    }


    private TextWatcher getTextWatcher() {
        if (textWatcher == null) textWatcher = new TextWatcherImpl(this);
        return textWatcher;
    }

    public void addListeners() {
        ((EditText) widget).setOnFocusChangeListener(getFocusChangeListener());
    }

    private View.OnFocusChangeListener getFocusChangeListener() {
        if (focusChangeListener == null) focusChangeListener = new FocusChangeListenerImpl(this);
        return focusChangeListener;
    }

    public void selectAll(Object sender) {
        EditText editText = (EditText) widget;
        // Focus comes first, so the selection is made in a focused field.
        editText.requestFocus();
        editText.selectAll();
        GlobalFunctions.print("selectAll");
    }

    /**
     * Unlike the text field, this runs on the calling thread, so the caller must already be on the
     * UI thread.
     */
    public void becomeFirstResponder() {
        EditText editText = (EditText) widget;
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) AndroidContext.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }
}
