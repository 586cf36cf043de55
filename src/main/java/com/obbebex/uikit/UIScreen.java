/*
 * Reads display size and density from an Activity into static values, and mainScreen copies them
 * into a new instance's public fields. initialize must run before those fields or getBounds are
 * read.
 */
package com.obbebex.uikit;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;

public class UIScreen {
  private static double _scale = 1.0, _density, _statusBarHeight;
  /**
   * Copied from the statics when each instance is created, so mainScreen always returns the
   * current values.
   */
  public double scale = _scale, density = _density, statusBarHeight = _statusBarHeight;

  private static CGRect _bounds;
  public static CGRect getBounds() {
    return _bounds;
  }

  public static void initialize(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    // Both operands are int, so the division truncates: a width of 1080 gives 3, and the bounds
    // become 360 wide.
    _scale = size.x / 320;
    _bounds = UIKitConstants.CGRectMake(0.0,
        0.0,
        size.x / _scale,
        size.y / _scale);
    _density = activity.getResources().getDisplayMetrics().density;

    calcStatusBarHeight(activity);
  }

  private static void calcStatusBarHeight(Activity activity) {
    // The status bar height is exposed as a system resource; 20 is used when it is missing.
    _statusBarHeight = 20;
    Resources resources = activity.getResources();
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      // The pixel height is divided by the scale: 72 px at scale 3 gives 24.
      _statusBarHeight = resources.getDimensionPixelSize(resourceId) / _scale;
    }
    Log.i("UIScreen", "_statusBarHeight = " + _statusBarHeight);
  }
  public static UIScreen mainScreen() {
    return new UIScreen();
  }
}
