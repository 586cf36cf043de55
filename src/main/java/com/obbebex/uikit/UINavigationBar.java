/*
 * A navigation bar view rebuilt from a controller's navigationItem. update clears every subview,
 * adds the title view centred horizontally, then the left and right bar button items, with right
 * items pinned 15 points from the right edge. The bar tint becomes the background colour.
 * titleColor, copied from another bar or set directly, and the foreground colour in
 * setTitleTextAttributes recolour the title only when it is a UINavigationItem.TitleView.
 */
package com.obbebex.uikit;

import android.os.Build;
import android.view.Window;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSMutableDictionary;

public class UINavigationBar extends UIView {
    public static UIAppearance appearance() {
        return null;
    }

    private UIView titleView;
    protected UIColor _barTintColor;

    protected UIColor tintColor;
    public UIColor titleColor;
    protected double barHeight;

    /**
     * Starts with opaque black as both tint and background, and with empty title attributes.
     */
    public UINavigationBar() {
        tintColor = new UIColor(0.0, 0.0, 0.0, 1.0);
        titleTextAttributes = new NSMutableDictionary();
        barTintColor(tintColor);
    }

    /**
     * Every old subview is removed first, so nothing from the previous controller's item survives.
     */
    public void update(UIViewController controller) {
        for (UIView view: getSubViews()) {
            view.removeFromSuperView();
        }
        titleView = controller.navigationItem.getTitleView();
        addSubView(titleView);

        if (titleColor != null && titleView != null) {
            if (titleView instanceof UINavigationItem.TitleView) {
                UINavigationItem.TitleView labelTitleView = (UINavigationItem.TitleView) titleView;
                labelTitleView.textColor(titleColor);
            }
        }

        addConstraint(NSLayoutConstraint.constraintWithItem(
                titleView,
                NSLayoutAttribute.centerX,
                NSLayoutRelation.equal,
                this,
                NSLayoutAttribute.centerX,
                1.0,
                0.0));

        // Left items are forced to a white tint and get no constraints here, unlike right items.
        for (UIBarButtonItem item: controller.navigationItem.leftBarButtonItems) {
            addSubView(item);
            item.setTintColor(UIColor.white());
        }

        for (UIBarButtonItem item: controller.navigationItem.rightBarButtonItems) {
            // Pins item.right to bar.right × 1.0 − 15, the right-edge inset for each right item.
            addConstraint(NSLayoutConstraint.constraintWithItem(
                    item,
                    NSLayoutAttribute.right,
                    NSLayoutRelation.equal,
                    this,
                    NSLayoutAttribute.right,
                    1.0,
                    -15.0));
            addSubView(item);
        }
    }

    private void setStatusBarColor(UIColor statusBarColor) {
        Window window = AndroidContext.activity().getWindow();
        // Window.setStatusBarColor exists only from API 21, so on older versions the status bar
        // keeps its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(statusBarColor.intValue());
        }
    }

    public UIColor getTintColor() {
        return tintColor;
    }

    public double getBarHeight() {
        return barHeight;
    }

    public UIColor barTintColor() {
        return _barTintColor;
    }

    public void barTintColor(UIColor barTintColor) {
        // The colour is stored and also applied as the view background.
        _barTintColor = barTintColor;
        backgroundColor(barTintColor);
    }

    NSDictionary titleTextAttributes;
    public void setTitleTextAttributes(NSDictionary dict) {
        this.titleTextAttributes = dict;
        if (titleView != null && titleView instanceof UINavigationItem.TitleView) {
            UINavigationItem.TitleView labelTitleView = (UINavigationItem.TitleView) titleView;
            // Only the foreground colour entry is read, and only when a TitleView is already
            // shown.
            UIColor color = (UIColor) dict.object_forKey(NSAttributeString.NSForegroundColorAttributeName);
            if (color != null) {
                labelTitleView.textColor(color);
            }
        }
    }

    public void update(UINavigationBar navigationBar) {
        // A null titleColor on the other bar leaves this one unchanged; the colour takes effect at
        // the next update(UIViewController).
        if (navigationBar.titleColor != null)
            titleColor = navigationBar.titleColor;
    }
}
