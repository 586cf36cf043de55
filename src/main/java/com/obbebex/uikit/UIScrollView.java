/*
 * Wraps an Android ScrollView around one inner content view, which receives every added subview.
 * The content view's frame acts as the content size, and when the view is not the root, its
 * measured size is forced to its own frame times the screen scale.
 */
package com.obbebex.uikit;

import android.view.View;
import android.widget.ScrollView;

import com.obbebex.foundation.AndroidContext;

public class UIScrollView extends UIView {
  private UIView contentView;

  @Override
  protected View initAndroidWidget() {
    ScrollView scrollView = new ScrollView(AndroidContext.activity()) {
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean rootView = UIScrollView.this.isRootView();
        // A frame of 300 by 200 at scale 3 is measured as exactly 900 by 600 pixels; the root view
        // keeps the ScrollView's own measurement.
        if (!rootView) {

          UIScreen mainScreen = UIScreen.mainScreen();
          CGRect frame = UIScrollView.this.frame();
          int width = (int) (frame.width() * mainScreen.scale);
          int height = (int) (frame.height() * mainScreen.scale);
          setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
      }
    };
    scrollView.setLayoutParams(getDefaultLayoutParams());
    contentView = new UIView();
    // The content starts at 2000 by 2000 until contentSize sets it.
    contentView.frame(UIKitConstants.CGRectMake(0.0, 0.0, 2000.0, 2000.0));
    widget = scrollView;
    // The superclass method is used so the content view goes into the ScrollView itself, not into
    // itself through the override below.
    super.addSubView(contentView);
    return scrollView;
  }

  @Override
  public final void addSubView(UIView view) {
    contentView.addSubView(view);
  }

  public void contentSize(CGSize contentSize) {
    contentView.frame(UIKitConstants.CGRectMake(0.0, 0.0, contentSize.width(), contentSize.height()));
  }

  /**
   * Reads the size back from the content view's frame, so it reflects the last contentSize call or
   * the initial 2000 by 2000.
   */
  public CGSize contentSize() {
    CGRect bounds = contentView.frame();
    return new CGSize(bounds.width(), bounds.height(), null);
  }

  public UIView getContentView() {
    return contentView;
  }

  public void showsHorizontalScrollIndicator(boolean showsHorizontalScrollIndicator) {
    ((ScrollView) widget).setHorizontalScrollBarEnabled(showsHorizontalScrollIndicator);
  }

  public void showsVerticalScrollIndicator(boolean showsVerticalScrollIndicator) {
    ((ScrollView) widget).setVerticalScrollBarEnabled(showsVerticalScrollIndicator);
  }
}
