/*
 * One tab in the bar: a 32 by 32 tinted icon centered at the top, an 11-point title in a 16-high
 * strip at the bottom, and a button covering the whole item. A press on the button goes to
 * handleBtnPressed and then to the owning bar. The icon and title start white, and _applyColor
 * recolors both.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTextAlignment;

public class UITabBarItem extends UIView {
  private UILabel titleLabel;
  private UIImageView imageView;
  /**
   * Set by UITabBar.items; handleBtnPressed calls through it, so an item pressed before it joins a
   * bar throws.
   */
  UITabBar tabBar;

  private UIImage _image;
  private UIImage _selectedImage;
  public UITabBarItem() {
    super();
    titleLabel = new UILabel();
    titleLabel.textColor(UIColor.white());
    titleLabel.font(UIFont.systemFontOfSize(11));
    titleLabel.textAlignment(NSTextAlignment.center);
    addSubView(titleLabel);
    _bindToLeft(titleLabel, 0);
    _bindToRight(titleLabel, 0);
    _bindToBottom(titleLabel, 0);
    titleLabel._heightConstraint(titleLabel, 16);


    imageView = new UIImageView();
    addSubView(imageView);
    _bindToTop(imageView, 1);
    addConstraint(NSLayoutConstraint.constraintWithItem(
                      imageView,
                      NSLayoutAttribute.centerX,
                      NSLayoutRelation.equal,
                      this,
                      NSLayoutAttribute.centerX,
                      1,
                      0
    ));
    imageView._heightConstraint(imageView, 32);
    imageView._widthConstraint(imageView, 32);
    imageView.tintColor(UIColor.white());

    // The button is pinned to all four edges, so a touch anywhere on the item counts as a press.
    UIButton mainBtn = new UIButton();
    _bindToTop(mainBtn, 0);
    _bindToLeft(mainBtn, 0);
    _bindToRight(mainBtn, 0);
    _bindToBottom(mainBtn, 0);
    addSubView(mainBtn);
    mainBtn.addTarget_action_for(this, selector("handleBtnPressed(_:)"), UIControlEvents.touchUpInside);
  }

  protected void handleBtnPressed(NSObject sender) {
    GlobalFunctions.print("handleBtnPressed");
    tabBar.handleTabItemPressed(this);
  }

  public void image(UIImage image) {
    _image = image;
    imageView.image(_image);
  }

  public UIImage image() {
    return _image;
  }

  public void selectedImage(UIImage image) {
    _selectedImage = image;
  }

  public UIImage selectedImage() {
    return _selectedImage;
  }

  public void title(String text) {
    titleLabel.text(text);
  }
  public String title() {
    return titleLabel.text();
  }

  /**
   * UITabBar applies the selected tint through this method, and UITabBarController turns the tab
   * it leaves gray.
   */
  public void _applyColor(UIColor color) {
    titleLabel.textColor(color);
    imageView.tintColor(color);
  }
}
