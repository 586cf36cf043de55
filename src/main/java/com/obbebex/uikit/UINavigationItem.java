/*
 * Holds a controller's bar content: title, title view and left and right button arrays. The title
 * view is built lazily from the title, and the owning controller's navigation controller supplies
 * the text colour.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class UINavigationItem extends NSObject {

  private String title;

  private UIView titleView;

  private UIViewController controller;

  UIBarButtonItem[] leftBarButtonItems = new UIBarButtonItem[] {};
  UIBarButtonItem[] rightBarButtonItems = new UIBarButtonItem[] {};

  public UINavigationItem(UIViewController viewController) {
    this.controller = viewController;
  }

  /**
   * Builds the label once: its width fits the title at a fixed height of 44. The owning controller
   * must already have a navigation controller, whose bar attributes may override the black default
   * colour.
   */
  UIView getTitleView() {
    if (titleView == null) {
      TitleView titleView = new TitleView(title);
      CGSize titleSize = titleView.sizeThatFits(CGSize.CGSizeMake(Float.MAX_VALUE, 44));

      titleView.frame(UIKitConstants
          .CGRectMake(0.0, 0.0, titleSize.width(), 44.0));

      this.titleView = titleView;
      UINavigationBar navigationBar = controller.navigationController().navigationBar();
      UIColor titleTextColor = (UIColor) navigationBar.titleTextAttributes
          .object_forKey(NSAttributeString.NSForegroundColorAttributeName);
      if (titleTextColor != null) {
        titleView.textColor(titleTextColor);
      }
    }
    return titleView;
  }

  public void setTitleView(UIView titleView) {
    this.titleView = titleView;
  }

  /**
   * Resizes the label only if a title view already exists, and casts it to TitleView, so a custom
   * view set through setTitleView must be one.
   */
  public void setTitle(String title) {
    this.title = title;
    if (titleView != null) {
      ((TitleView) titleView).text(title);
      CGSize titleSize = ((TitleView) titleView).sizeThatFits(CGSize.CGSizeMake(Float.MAX_VALUE, 44));
      titleView.frame(UIKitConstants
          .CGRectMake(0.0, 0.0, titleSize.width(), 44.0));
      titleView.layoutIfNeeded();
    }
  }

  public void setRightBarButtonItem(UIBarButtonItem rightBarButtonItem) {
    this.rightBarButtonItems = new UIBarButtonItem[] {rightBarButtonItem};
  }

  public static class TitleView extends UILabel {

    public TitleView(String title) {
      super();
      text(title);
      font(UIFont.boldSystemFontOfSize(16));
      textColor(UIColor.black());
    }

  }

  public void setLeftBarButtonItems(UIBarButtonItem[] leftBarButtonItems) {
    this.leftBarButtonItems = leftBarButtonItems;
  }

  /**
   * Only the first left button is renamed; an empty array is left alone.
   */
  public void setLeftBarButtonTitle(String title) {
    if (leftBarButtonItems != null && leftBarButtonItems.length > 0) {
      leftBarButtonItems[0].title(title);
    }
  }

  /**
   * Null clears the left buttons to an empty array instead of storing null.
   */
  public void setLeftBarButtonItem(UIBarButtonItem leftBarButtonItem) {
    if (leftBarButtonItem != null) {
      leftBarButtonItems = new UIBarButtonItem[] {leftBarButtonItem};
    } else {
      leftBarButtonItems = new UIBarButtonItem[] {};
    }
  }
}
