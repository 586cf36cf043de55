/*
 * Action type for an alert, built by a factory taking a title, style and handler.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class UIAlertAction extends NSObject {
  public static UIAlertAction init_title_style_handler(String s, UIAlertActionStyle style, Object handler) {
    return new UIAlertAction();
  }
}
