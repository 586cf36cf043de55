/*
 * A label backed by a TextView. On each draw it runs the label's drawRect through a CGContextRef,
 * paints the normal TextView content only when drawOverridden is true, then paints the context
 * bitmap over it if anything was drawn. The setters work directly on that TextView, which starts
 * single-line, black, left-aligned and vertically centred, with no ellipsis.
 */
package com.obbebex.uikit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSTextAlignment;

public class UILabel extends UIAbstractText {

    @Override
    protected View initAndroidWidget() {
        TextView widget = new TextView(AndroidContext.activity()) {
            @Override
            protected void onDraw(Canvas c) {
                // createCGContext runs drawRect and holds the shared graphics slot while it runs,
                // on every draw.
                CGContextRef ctx = UIKitConstants.createCGContext(c, UILabel.this);

                if (drawOverridden)
                    super.onDraw(c);

                // An untouched context adds nothing; otherwise its bitmap is painted at the
                // origin, over any text.
                if (ctx.isDirty()) {
                    c.drawBitmap(ctx.bitmap, 0, 0, null);
                }
            }
        };
        widget.setLayoutParams(getDefaultLayoutParams());
        widget.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        widget.setTextColor(Color.BLACK);
        widget.setLines(1);
        widget.setSingleLine(true);
        widget.setEllipsize(null);

        return widget;
    }

    public void setPadding(int l, int t, int r, int b) {
        // The scale is cast to int before multiplying: at scale 2.625 it becomes 2, so 10 points
        // become 20 pixels.
        widget.setPadding(
                (int)UIScreen.mainScreen().scale * l,
                (int)UIScreen.mainScreen().scale * t,
                (int)UIScreen.mainScreen().scale * r,
                (int)UIScreen.mainScreen().scale * b);
    }

    public void textColor(UIColor  color) {
        ((TextView)widget).setTextColor(color.intValue());
    }

    public String text() {
        return ((TextView)widget).getText().toString();
    }

    public void text(String  text) {
        // Both branches pass the same value; null clears the text.
        if (text != null)
            ((TextView) widget).setText(text);
        else
            ((TextView) widget).setText(null);
    }

    public void font(UIFont  f) {
        TextView tv = (TextView)widget;
        tv.setTypeface(f.getTypeface());
        tv.setTextSize(f.getTextSize());
    }

    public void textAlignment(NSTextAlignment alignment) {
        TextView tv = (TextView)widget;
        // natural is treated like left; any other value leaves the gravity unchanged.
        switch (alignment) {
            case natural:
            case left:
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case center:
                tv.setGravity(Gravity.CENTER);
                break;
            case right:
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                break;
        }
    }

    /**
     * Applied by enabling or disabling the TextView.
     */
    @Override
    public void userInteractionEnabled(boolean f) {
        ((TextView)this.widget).setEnabled(f);
    }

    /**
     * Unlike the default set in initAndroidWidget, overflowing text is now cut with an ellipsis at
     * the end.
     */
    public void singleLine() {
        TextView tv = (TextView)this.widget;
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }
}
