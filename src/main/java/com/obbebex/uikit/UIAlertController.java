/*
 * Alert view controller made by a factory taking title, message and style, with actions added
 * through addAction.
 */
package com.obbebex.uikit;

public class UIAlertController extends UIViewController {
  public static UIAlertController init_title_message_preferredStyle(String title, String message, UIAlertControllerStyle style) {
    return new UIAlertController();
  }

  public void addAction(UIAlertAction action) {
  }
}
