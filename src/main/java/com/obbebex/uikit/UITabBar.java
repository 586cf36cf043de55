/*
 * Lays tab items out side by side under a 1-point gray line and sends presses to the owning
 * UITabBarController. handleTabItemPressed calls through tabBarController, so that field must be
 * set before any tab is pressed; UITabBarController.tabBar sets it.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;

public class UITabBar extends UIView {
  public UITabBarController tabBarController;
  UIColor _selectedImageTintColor = UIKitConstants.defaultBlueColor;
  protected NSArray<UITabBarItem> _items;
  UIView topMargin;
  public UITabBar() {
    super();
    this.backgroundColor(new UIColor(0.9764705882352941, 0.9764705882352941, 0.9764705882352941, 1.0));

    topMargin = new UIView();
    topMargin.backgroundColor(UIColor.lightGray());
    // The top line is 1 high and pinned to the top, left and right edges.
    this.topMargin._heightConstraint(topMargin, 1);
    this._bindToLeft(this.topMargin, 0);
    this._bindToRight(this.topMargin, 0);
    this._bindToTop(this.topMargin, 0);
    this.addSubView(topMargin);
  }

  public NSArray<UITabBarItem> items() {
    return _items;
  }


  /**
   * Each item starts 1 below the top so it clears the line, and is 49 high. Its width is width/n
   * and its left edge is width times i/n. With 4 items on a 400-wide bar, item 2 starts at 200 and
   * is 100 wide.
   */
  public void items(NSArray<UITabBarItem> items) {
    _items = items;
    for (int i = 0; i < items.count(); i++) {
      UITabBarItem tabBarItem = items.objectAtIndex(i);
      tabBarItem.tabBar = this;
      addSubView(tabBarItem);
      _bindToTop(tabBarItem, 1);
      tabBarItem._heightConstraint(tabBarItem, 49);

      addConstraint(NSLayoutConstraint.constraintWithItem(
                        tabBarItem,
                        NSLayoutAttribute.width,
                        NSLayoutRelation.equal,
                        this,
                        NSLayoutAttribute.width,
                        1.0 / items.count(),
                        0
      ));

      addConstraint(NSLayoutConstraint.constraintWithItem(
                        tabBarItem,
                        NSLayoutAttribute.left,
                        NSLayoutRelation.equal,
                        this,
                        NSLayoutAttribute.width,
                        (double) i / items.count(),
                        0
      ));
    }
  }

  /**
   * The pressed item is colored with the selected tint even when showTab returns early for the tab
   * already showing. The tab it leaves is turned gray in showTab.
   */
  void handleTabItemPressed(UITabBarItem item) {
    int tabIndex = _items.indexOf(item);
    item._applyColor(_selectedImageTintColor);
    tabBarController.showTab(tabIndex);
  }

  public static UIAppearance appearance() {
    return null;
  }

  public void selectedImageTintColor(UIColor color) {
    this._selectedImageTintColor = color;
  }
}
