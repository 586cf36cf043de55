/*
 * Base for text views. It holds the delegate that TextWatcherImpl queries, measures the Android
 * widget for its text, and pins the result as the view's width and height.
 */
package com.obbebex.uikit;

import android.view.View;

import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSObject;

import org.pybee.cassowary.Strength;

public class UIAbstractText extends UIView {
  public NSObject delegate;

  public void sizeToFit() {
    // Float.MAX_VALUE marks both axes unbounded, and the result is pinned at required strength, so
    // no other equation can override it.
    CGSize size = sizeThatFits(CGSize.CGSizeMake(Float.MAX_VALUE, Float.MAX_VALUE));
    setVariableToValue(NSLayoutAttribute.width, size.width(), Strength.REQUIRED);
    setVariableToValue(NSLayoutAttribute.height, size.height(), Strength.REQUIRED);
  }

  public CGSize sizeThatFits(CGSize size) {
    int w, h;

    // An unbounded axis measures up to 99999 pixels. A bounded one is converted from points to
    // pixels by the screen scale and measured exactly.
    if(size.width() == Float.MAX_VALUE) {
      w = View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST);
    } else {
      w = View.MeasureSpec.makeMeasureSpec((int) (size.width() * UIScreen.mainScreen().scale), View.MeasureSpec.EXACTLY);
    }

    if(size.height() == Float.MAX_VALUE) {
      h = View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST);
    } else {
      h = View.MeasureSpec.makeMeasureSpec((int) (size.height() * UIScreen.mainScreen().scale), View.MeasureSpec.EXACTLY);
    }

    widget.measure(w, h);

    /*
     * The measured width can be slightly bigger than the supplied range, so it is capped at
     * size.width() here.
     */
    double width = Math.min(widget.getMeasuredWidth() / UIScreen.mainScreen().scale + 1, size.width());
    // Pixels go back to points by dividing by the scale. For example, at scale 2 a measured width
    // of 201 gives 100.5 + 1 = 101.5, which drops to 80 if size.width is 80.
    return CGSize.CGSizeMake(width, widget.getMeasuredHeight() / UIScreen.mainScreen().scale);
  }

  public void resignFirstResponder() {
    UIKit.hideKeyboard();
  }
}
