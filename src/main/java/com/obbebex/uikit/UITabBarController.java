/*
 * Shows one child controller at a time in a frame above a 50-high tab bar, switching tabs by
 * hiding and showing their fragments. On creation, the fragment builds the layout, makes one child
 * controller per relationship segue, hands matching items to the bar, and selects the first tab.
 * viewControllers and the bar's items are filled together, so one index names a tab's controller
 * and its item. The bar must be set through tabBar(bar) before the view is built, or no bar is
 * laid out.
 */
package com.obbebex.uikit;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSMutableArray;

import java.util.ArrayList;

public class UITabBarController extends UIViewController {
  public UITabBar _tabBar;
  private UIView view;
  private UIFrame mainFrame;
  private ArrayList<UIViewController> viewControllers = new ArrayList<>();
  /**
   * -1 means no tab is showing yet.
   */
  private int currentIndex = -1;

  @Override
  protected UIViewController.FragmentController newFragment() {
    return new FragmentTabBarController();
  }

  public void tabBar(UITabBar bar) {
    this._tabBar = bar;
    // handleTabItemPressed reaches showTab through this back reference.
    this._tabBar.tabBarController = this;
  }
  public UITabBar tabBar() {
    return this._tabBar;
  }

  /**
   * Ignores an index that is out of range or already showing. Otherwise it hides the current
   * fragment and grays its item. The new fragment is shown if it was added before and added to
   * mainFrame the first time. currentIndex is updated last.
   */
  void showTab(int tabIndex) {
    if (tabIndex < 0 || tabIndex >= viewControllers.size()) {
      return;
    }
    if (tabIndex == currentIndex) {
      return;
    }
    UIViewController tabViewController = viewControllers.get(tabIndex);

    FragmentTransaction fragmentTransaction = AndroidContext.activity().getFragmentManager().beginTransaction();
    if (currentIndex != -1) {
      fragmentTransaction.hide(viewControllers.get(currentIndex).fragment());

      UITabBarItem item = this._tabBar._items.objectAtIndex(currentIndex);
      item._applyColor(UIColor.gray());
    }

    if (tabViewController.fragment().isAdded()) {
      fragmentTransaction.show(tabViewController.fragment());
    } else {
      fragmentTransaction.add(mainFrame.frameId, tabViewController.fragment());
    }
    // Unlike commit, this does not throw when called after the activity has saved its state.
    fragmentTransaction.commitAllowingStateLoss();
    this.currentIndex = tabIndex;
  }

  private UIViewController getCurrentViewController() {
    return viewControllers.get(currentIndex);
  }

  public static class FragmentTabBarController extends FragmentController {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      UITabBarController controller = (UITabBarController) find(poolId);
      // Without its controller in the pool the fragment cannot build anything, so the app is
      // restarted and the process exits.
      if (controller == null) {
        AndroidContext.restart();
        System.exit(0);
      }

      // The layout is rebuilt on a fresh start or when the controller lost its view; otherwise the
      // existing widget is returned unchanged.
      if (savedInstanceState == null
          || controller.view == null
          || controller.view.widget == null
          ) {
        UIView rootView = new UIView();
        rootView.setRootView(true);
        rootView.setConstraintSolver(controller.getConstraintSolver());

        UIFrame mainFrame = new UIFrame();
        rootView._bindToTop(mainFrame, 0);
        rootView._bindToLeft(mainFrame, 0);
        rootView._bindToRight(mainFrame, 0);
        rootView.addSubView(mainFrame);
        controller.mainFrame = mainFrame;

        if (controller._tabBar != null) {
          UITabBar tabBar = controller._tabBar;
          rootView._bindToBottom(tabBar, 0);
          rootView._bindToLeft(tabBar, 0);
          rootView._bindToRight(tabBar, 0);
          rootView._heightConstraint(tabBar, 50);
          rootView.addSubView(tabBar);
          // The frame's bottom sits 50 above the root's bottom, matching the bar's height, so
          // content ends where the bar begins.
          rootView._bindToBottom(mainFrame, -50);
        } else {
          rootView._bindToBottom(mainFrame, 0);
        }
        controller.view = rootView;
        // A rebuilt view starts its tabs afresh, so none is listed twice and the first is shown.
        controller.viewControllers.clear();
        controller.currentIndex = -1;

        NSMutableArray<UITabBarItem> items = new NSMutableArray<UITabBarItem>();
        // Tab order follows the iteration order of segues.keySet(); each relationship destination
        // is a model id.
        for (String segueId: controller.segues.keySet()) {
          UIStoryboardSegue segue = controller.segues.get(segueId);
          if (segue.getKind().equals(UISegueKind.relationship)) {
            GlobalFunctions.print("relationship: " + segue.getDestination());
            UIViewController tab = controller._storyboard.instantiateViewControllerWithId(segue.getDestination());
            controller.viewControllers.add(tab);
            // A tab without its own item gets a blank UITabBarItem, so items stays aligned with
            // viewControllers.
            if (tab.tabBarItem != null) {
              items.addObject(tab.tabBarItem);
            } else {
              items.addObject(new UITabBarItem());
            }
          }
        }
        controller.tabBar().items(items);
        // Pressing the first item colors it and calls showTab(0), which adds tab 0's fragment
        // because currentIndex was just reset.
        controller.tabBar().handleTabItemPressed(controller.tabBar()._items.firstObject());
      }
      return controller.view.widget;
    }

    /**
     * Only the showing tab's fragment is told about pause and resume; hidden tabs are not.
     */
    @Override
    public void onPause() {
      UITabBarController controller = (UITabBarController) find(poolId);
      if (controller != null && controller.currentIndex != -1) {
        controller.getCurrentViewController().fragment().onPause();
      }
      super.onPause();
    }

    @Override
    public void onResume() {
      UITabBarController controller = (UITabBarController) find(poolId);
      if (controller != null && controller.currentIndex != -1) {
        controller.getCurrentViewController().fragment().onResume();
      }
      super.onResume();
    }

    /**
     * Every tab's fragment is destroyed, hidden or not.
     */
    @Override
    public void onDestroy() {
      UITabBarController controller = (UITabBarController) find(poolId);
      if (controller != null) {
        for (int i= 0; i < controller.viewControllers.size(); i++) {
          controller.viewControllers.get(i).fragment().onDestroy();
        }
      }
      super.onDestroy();
    }
  }


}
