/*
 * Runs a stack of view controllers, each shown as a fragment inside one FrameLayout. The nested
 * fragment's onCreateView builds that layout, gives it a generated id and pushes the storyboard's
 * root controller. After that, push, pop, pop-to-root and setViewControllers change the stack and
 * the matching fragment transaction together. The top of the stack is the visible fragment and the
 * ones beneath it are hidden. Every transaction is committed with state loss allowed, and pushed
 * controllers are also registered in controllerPool.
 */
package com.obbebex.uikit;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obbebex.applekit.R;
import com.obbebex.applekit.helper.ViewIdHelper;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NotificationCenter;

import java.util.Iterator;
import java.util.Stack;

public class UINavigationController extends UIViewController {

  /**
   * The top of the stack is the visible controller and index 0 is the root, as topViewController
   * and rootViewController read them.
   */
  protected Stack<UIViewController> viewControllerStack = new Stack<UIViewController>();
  /**
   * Only assigned in onCreateView, so a push before the view exists adds fragments to container id
   * 0, the int default.
   */
  protected int frameId;
  protected UINavigationBar navigationBar = new UINavigationBar();
  /**
   * Created once and reused when the fragment's view is recreated.
   */
  private FrameLayout frameLayout;
  
  
  
  @Override
  protected FragmentController newFragment() {
    return new FragmentNavigationController();
  }

  public static class FragmentNavigationController extends FragmentController {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The controller is resolved from the pool by poolId; if it is gone, the app is restarted
      // and the process exits before any field is touched.
      UINavigationController navigationController = (UINavigationController) find(poolId);
      if (navigationController == null) {
        AndroidContext.restart();
        System.exit(0);
      }
      // With saved state and an existing layout, this block is skipped and the old layout, still
      // holding its child fragments, is returned again.
      if (savedInstanceState == null || navigationController.frameLayout == null) {
        // first time
        navigationController.frameLayout = new FrameLayout(AndroidContext.activity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                     ViewGroup.LayoutParams.MATCH_PARENT,
                                                     ViewGroup.LayoutParams.MATCH_PARENT);
        navigationController.frameLayout.setLayoutParams(layoutParams);
        navigationController.frameLayout.setBackgroundColor(0xFFFFFFFF);
        navigationController.frameId = ViewIdHelper.generateViewId();
        navigationController.frameLayout.setId(navigationController.frameId);
        // A null root, when no rootViewController relationship segue exists, leaves the stack
        // empty.
        UIViewController rootViewController = navigationController.instantiateRootViewController();
        if (rootViewController != null) {
          navigationController.pushViewController_animated(rootViewController, false);
        } 
        // Posted only when this navigation controller is itself the root controller, so nested
        // navigation controllers do not post it.
        if (navigationController.isRootViewController()) {
          NotificationCenter.Default().post_name_object(UIKit.LaunchingFinishedNotification, null);
        }
      }
      // A View may have only one parent, so the reused layout is taken out of its previous
      // container before Android attaches it again.
      detachViewFromParent(navigationController.frameLayout);
      return navigationController.frameLayout;
    }
    
    private void detachViewFromParent(View view) {
      ViewParent parent = view.getParent();
      if (parent != null && parent instanceof ViewGroup) {
        ViewGroup parentGroup = (ViewGroup) parent;
        parentGroup.removeView(view);
      }  
    }
    
    /**
     * The stacked controllers' fragments are told to destroy before this fragment's own onDestroy.
     */
    public void onDestroy() {
      UINavigationController navigationController = (UINavigationController) find(poolId);
      if (navigationController != null) {
        Iterator<UIViewController> i = navigationController.viewControllerStack.iterator();
        while (i.hasNext()) {
          UIViewController viewController = i.next();
          viewController.fragment().onDestroy();
        }
      }
      super.onDestroy();
    }
  }

  /**
   * Replaces the whole stack in one transaction: the old top is hidden, every old fragment is
   * removed, then each new controller is added in order. For [A, B, C], A gets no back button, B's
   * back button shows A's title and C's shows B's. Because custom animations apply only to
   * operations added after them, only C's add is animated.
   */
  public void setViewControllers_animated(NSMutableArray viewControllers, boolean animated) {
    UIKit.hideKeyboard();
    Activity activity = AndroidContext.activity();

    FragmentManager fragmentManager = activity.getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    if (viewControllerStack.size() > 0) {
      UIViewController viewController = viewControllerStack.peek();
      fragmentTransaction.hide(viewController.fragment());
    }

    // CleanUp
    while (viewControllerStack.size() > 0) {
      UIViewController viewController = viewControllerStack.pop();
      fragmentTransaction.remove(viewController.fragment());

    }
    String previousTitle = null;
    for (int i = 0; i < viewControllers.count(); i++) {

      UIViewController viewController = (UIViewController) viewControllers.objectAtIndex(i);
      viewController.navigationController = this;

      // Animations are set just before the last controller is added, so the earlier adds run
      // without them.
      if (i == viewControllers.count() - 1 && animated) {
        fragmentTransaction = fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit);
      }

      // Unlike pushViewController_animated, there is no "Back" fallback here: a null title on the
      // previous controller means no back button.
      if (previousTitle != null) {
        UIBarButtonItem backButtonItem = new UIBarButtonItem.BackBarButton(previousTitle);
        if (viewController.navigationItem != null) {
          viewController.navigationItem.setLeftBarButtonItem(backButtonItem);
        }
        // Tapping the back button calls navigateBackTapped on the controller that owns it, not on
        // this navigation controller.
        backButtonItem.addTarget_action_for(viewController, selector("navigateBackTapped(_:)"), UIControlEvents.touchUpInside);
      }
      if (navigationBar().getBarHeight() > 0) {
        viewController.initializeNavigationBar();
      }
      // Registers the controller in the pool and on the stack before its fragment is added to the
      // transaction.
      pushToStack(viewController);
      fragmentTransaction.add(frameId, viewController.fragment());
      previousTitle = viewController.title();
    }
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Hides the current top, gives the new controller a back button titled after the previous top,
   * sets up its bar, stacks it and adds its fragment, all in one commit.
   */
  public void pushViewController_animated(UIViewController viewController, boolean animated) {
    UIKit.hideKeyboard();
    viewController.navigationController = this;
    Activity activity = AndroidContext.activity();

    FragmentManager fragmentManager = activity.getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // Set before hide and add so both operations use the slide-left animations.
    if (animated) {
      fragmentTransaction = fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit);
    }
    if (viewControllerStack.size() > 0) {
      UIViewController previousViewController = viewControllerStack.peek();
      fragmentTransaction.hide(previousViewController.fragment());
    }
    // Skipped for the first controller, so the root never gets a back button.
    if (viewControllerStack.size() > 0) {
        UIViewController previousViewController = viewControllerStack.peek();
	    String previousTitle = previousViewController.title(); 
        if (previousTitle == null) {
        	previousTitle = "Back";
        }
        UIBarButtonItem backButtonItem = new UIBarButtonItem.BackBarButton(previousTitle);
        if (viewController.navigationItem != null) {
          viewController.navigationItem.setLeftBarButtonItem(backButtonItem);
        }
        backButtonItem.addTarget_action_for(viewController, selector("navigateBackTapped(_:)"), UIControlEvents.touchUpInside);
        
    }
    // A bar height of 0 skips all bar setup for the pushed controller.
    if (navigationBar().getBarHeight() > 0) {
      viewController.initializeNavigationBar();
      viewController.navigationBar.update(navigationBar);
    }
    pushToStack(viewController);
    DialogFragment fragment = viewController.fragment();
    fragmentTransaction.add(frameId, fragment);
    fragmentTransaction.commitAllowingStateLoss();

  }

  protected void pushToStack(UIViewController viewController) {
    // The pool lets a fragment find its controller by poolId, the way this class's fragment calls
    // find(poolId).
    controllerPool.put(viewController.poolId, viewController);
    viewControllerStack.push(viewController);
  }

  /**
   * With fewer than two controllers, nothing happens. For [R, A, B], B and then A are popped and
   * removed, and R's fragment is shown again, all in one transaction.
   */
  public void popToRootViewControllerAnimated(boolean animated) {
    if (viewControllerStack.size() >= 2) {
      Activity activity = AndroidContext.activity();
      FragmentManager fragmentManager = activity.getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      do {
        UIViewController currentViewController = viewControllerStack.pop();
        fragmentTransaction.remove(currentViewController.fragment());
      } while (viewControllerStack.size() >= 2);

      UIViewController rootViewController = viewControllerStack.peek();
      fragmentTransaction.show(rootViewController.fragment());

      // State loss is allowed, as for the other transitions, so a pop after the state was saved
      // does not throw.
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

  /**
   * Returns the removed controller, or null when the stack holds only the root or is empty.
   * executePendingTransactions runs the commit right away, so the fragments have already changed
   * when this returns.
   */
  public UIViewController popViewController(boolean animated) {
    GlobalFunctions.print("popViewController");
    UIKit.hideKeyboard();
    if (viewControllerStack.size() >= 2) {
      UIViewController currentViewController = viewControllerStack.pop();
      FragmentManager fragmentManager = AndroidContext.activity().getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      if (animated) {
        fragmentTransaction = fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_right_enter, R.animator.fragment_slide_right_exit);
      }
      fragmentTransaction.remove(currentViewController.fragment());

      UIViewController previousViewController = viewControllerStack.peek();
      fragmentTransaction.show(previousViewController.fragment());
      fragmentTransaction.commitAllowingStateLoss();
      fragmentManager.executePendingTransactions();
      return currentViewController;
    } else {
      return null;
    }
  }

  protected UIViewController instantiateRootViewController() {
    String rootViewControllerId = findRootViewControllerId();
    return _storyboard.instantiateViewControllerWithId(rootViewControllerId);    
  }

  /**
   * Returns the destination of the first segue found that is both a relationship segue and named
   * "rootViewController", or null when none matches.
   */
  private String findRootViewControllerId() {
    Iterator<UIStoryboardSegue> i = segues.values().iterator();
    while (i.hasNext()) {
      UIStoryboardSegue currentSegue = i.next();
      boolean isRelationship = currentSegue.getKind() == UISegueKind.relationship;
      boolean isRootViewController = "rootViewController".equals(currentSegue.getRelationship());
      if (isRelationship && isRootViewController) {
        return currentSegue.getDestination();
      }
    }
    return null;
  }
  
  public UINavigationBar navigationBar() {
    return navigationBar;
  }

  /**
   * A nested navigation controller on top gets the first chance to handle back. Otherwise this one
   * pops with animation, and false is returned when only the root is left.
   */
  public boolean onBackPressed() {
    UIViewController currentViewController = getCurrentViewController();
    if (currentViewController != null && currentViewController instanceof UINavigationController) {
      UINavigationController navigationController = (UINavigationController) currentViewController;
      if (navigationController.onBackPressed()) {        
        return true;
      }
    }
    return popViewController(true) != null;
  }
  
  /**
   * Safe on an empty stack, unlike topViewController, which throws EmptyStackException, and
   * rootViewController, which throws ArrayIndexOutOfBoundsException.
   */
  public UIViewController getCurrentViewController() {
    if (viewControllerStack.size() > 0) {
      return viewControllerStack.peek();
    }
    return null;
  }
  
  public UIViewController topViewController() {
    return viewControllerStack.peek();
  }

  public UIViewController rootViewController() {
    return viewControllerStack.get(0);
  }
}
