/*
 * Runs a navigation stack whose root is the front controller and which can slide a right-hand menu
 * controller in over it. Pushing the menu adds its fragment in a transaction recorded on the back
 * stack under a fixed name. A listener, registered only while this controller's view is visible,
 * sees that name on top of the stack and starts the slide-in. Popping the menu runs the slide-out
 * first, and only when it ends commits the removal and pops the back stack. All fragment work goes
 * through the fragment manager of the shared activity.
 */
package com.obbebex.revealmenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UINavigationController;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIViewController;

public class RevealViewController extends UINavigationController {

    /**
     * Root of the stack, and the view that is shifted left while the menu is shown.
     */
    private UIViewController _frontViewController ;
    /**
     * Pushes and pops of this exact instance take the back-stack and slide-animation path. The
     * animations dereference it, so it must be set before a toggle.
     */
    private UIViewController _rightViewController ;

    @Override
    protected FragmentController newFragment() {
        return new FragmentRevealViewController();
    }

    public RevealViewController(UIViewController frontViewController) {
        _frontViewController = frontViewController ;
    }



    /**
     * On destroy, it looks up its owning controller by poolId and first destroys the menu
     * controller's fragment. That fragment is destroyed whether or not it is on the stack.
     */
    public static class FragmentRevealViewController extends FragmentNavigationController {

        @Override
        public void onDestroy() {
            RevealViewController revealViewController = (RevealViewController) RevealViewController.find(poolId);
            if(revealViewController != null) {
                if(revealViewController._rightViewController != null) {
                    revealViewController._rightViewController.fragment().onDestroy();
                }
            }
            super.onDestroy();
        }

    }

    /**
     * Runs on every back-stack change. The slide-in starts only when the top entry carries the
     * name that pushViewController_animated gives the menu push. An empty back stack is skipped,
     * because getBackStackEntryAt(count - 1) would then be out of range.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Activity activity = AndroidContext.activity() ;
            FragmentManager fragmentManager = activity.getFragmentManager() ;
            int backStackCount = activity.getFragmentManager().getBackStackEntryCount() ;
            GlobalFunctions.print("getBackStackEntryCount: " + backStackCount);
            if(backStackCount != 0) {
                String backStackName = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName() ;
                GlobalFunctions.print("backStackName: " + backStackName);
                if("rightViewController_in".equals(backStackName)) {
                    rightMenuInAnimation();
                }
            }
        }
    };


    @Override
    public void viewDidAppear(boolean animated) {
        // The same listener instance is removed in viewDidDisappear, so the slide-in can only be
        // triggered while this view is visible.
        AndroidContext.activity().getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void viewDidDisappear(boolean animated) {
        AndroidContext.activity().getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public UIViewController instantiateRootViewController() {
        return _frontViewController ;
    }

    public void rightViewController(UIViewController rightViewController) {
        _rightViewController = rightViewController;
    }

    public UIViewController rightViewController() {
        return _rightViewController;
    }

    /**
     * If the visible controller is itself a navigation controller, back handling is delegated to
     * it and its answer is returned. Otherwise this stack pops once, and returns false when only
     * the root remains, because popViewController returns null below two entries.
     */
    @Override
    public boolean onBackPressed() {
        UIViewController visibleView = getCurrentViewController() ;
        if(visibleView instanceof UINavigationController) {
            UINavigationController uiNavigationController = (UINavigationController) visibleView;
            return uiNavigationController.onBackPressed() ;
        }

        UIViewController v = popViewController(true) ;
        if(v != null) {
            return true ;
        }
        return false ;
    }

    @Override
    public void pushViewController_animated(UIViewController vc, boolean animated) {

        // Sets the controller's navigationController field by reflection before its fragment is
        // added.
        ReflectionHelper.setValue(vc, "navigationController", this);

        FragmentManager fragmentManager = AndroidContext.activity().getFragmentManager() ;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(animated) {
            // These animations are set before add, because custom animations apply only to
            // operations added after the call.
            fragmentTransaction.setCustomAnimations(R.animator.menu_slide_left_enter, R.animator.menu_slide_left_exit) ;
        }
        pushToStack(vc);
        fragmentTransaction.add(frameId, vc.fragment());

        if(vc == _rightViewController) {
            GlobalFunctions.print("addToBackStack: " + vc) ;
            // Only the menu push is recorded on the back stack, under the name the listener
            // matches.
            fragmentTransaction.addToBackStack("rightViewController_in");
        }

        // The commit goes through even after the activity state is saved; the transaction may then
        // be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Slides the front view left and the menu in from the right, both over 200 ms, leaving a
     * 100-point strip of the front view visible. Example: a 360-point-wide screen at scale 2 moves
     * the front view from 0 to -520 px, so its right edge ends at 200 px, which is exactly where
     * the menu's left edge ends after moving from 720 px to 200 px.
     */
    void rightMenuInAnimation() {

        UIScreen screen = UIScreen.mainScreen() ;
        CGRect frame = screen.getBounds() ;
        double translation = (frame.width() - 100) * screen.scale;

        ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(_frontViewController.fragment().getView(), "translationX",
                0, (int)-translation);
        firstAnimator.setDuration(200);

        ObjectAnimator secondObjectAnimator = ObjectAnimator.ofFloat(_rightViewController.fragment().getView(), "translationX",
                (int)(frame.width() * screen.scale), (int)(100 * screen.scale));
        secondObjectAnimator.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet() ;

        animatorSet.playTogether(firstAnimator, secondObjectAnimator);
        animatorSet.start();

    }


    /**
     * Plays the slide-in distances in reverse. The pop transaction passed in is committed only
     * when the animation ends, so the menu fragment stays attached while it slides out.
     */
    void rightMenuOutAnimation(final FragmentTransaction fragmentTransaction) {

        UIScreen screen = UIScreen.mainScreen() ;
        CGRect frame = screen.getBounds() ;
        double translation = (frame.width() - 100) * screen.scale;

        ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(_frontViewController.fragment().getView(), "translationX",
                (int)-translation, 0);
        firstAnimator.setDuration(200);

        ObjectAnimator secondObjectAnimator = ObjectAnimator.ofFloat(_rightViewController.fragment().getView(), "translationX",
                (int)(100 * screen.scale), (int)(frame.width() * screen.scale));
        secondObjectAnimator.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet() ;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pops the top back-stack entry, which the menu push recorded, before the removal
                // is committed.
                AndroidContext.activity().getFragmentManager().popBackStack();
                fragmentTransaction.commitAllowingStateLoss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.playTogether(firstAnimator, secondObjectAnimator);
        animatorSet.start();

    }

    /**
     * Pops only when at least two controllers are stacked, so the root is never removed; otherwise
     * it returns null. The controller below is shown and the popped fragment removed in one
     * transaction. For the menu, that transaction is handed to the slide-out animation to commit
     * later. The stack entry itself is removed at once in both cases.
     */
    @Override
    public UIViewController popViewController(boolean animated) {
        if(viewControllerStack.size() >= 2) {
            UIViewController poppedViewController = viewControllerStack.pop();
            FragmentManager fragmentManager = AndroidContext.activity().getFragmentManager() ;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if(animated) {
                fragmentTransaction.setCustomAnimations(R.animator.menu_slide_right_enter, R.animator.menu_slide_right_exit);
            }
            UIViewController secondlastVC = viewControllerStack.peek() ;
            fragmentTransaction.show(secondlastVC.fragment());
            fragmentTransaction.remove(poppedViewController.fragment());
            if(poppedViewController == _rightViewController) {

                rightMenuOutAnimation(fragmentTransaction) ;

            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }

            return poppedViewController ;
        }
        return null ;
    }

    /**
     * Pops the menu if it is the visible controller, and otherwise pushes it; both paths are
     * animated.
     */
    public void rightRevealToggle() {

        UIViewController visibleViewController = getCurrentViewController() ;
        if(visibleViewController == _rightViewController) {
            popViewController(true);
        } else {
            pushViewController_animated(_rightViewController, true);
        }

    }

    public boolean isRightViewShown() {
        if(getCurrentViewController() == _rightViewController) {
            return true ;
        }
        return false;
    }

    public UIViewController frontViewController() {
        return _frontViewController ;
    }
}
