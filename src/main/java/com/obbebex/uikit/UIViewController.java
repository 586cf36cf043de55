/*
 * Runs an iOS-style view controller lifecycle on top of an Android DialogFragment. Each controller
 * registers itself in a static pool under a rising integer id and passes that id to its
 * FragmentController in the fragment arguments. The fragment then looks the controller up by id in
 * every callback, including after the id is restored from saved state. Storyboard loading fills
 * viewPool and outlets through the wiring methods and stores segues by id, which are performed by
 * pushing onto navigationController. The fragment's onCreateView attaches the constraint solver
 * and navigation bar and calls viewDidLoad, and its resume, pause, hide and destroy callbacks
 * surround the platform calls with viewWill and viewDid pairs.
 */
package com.obbebex.uikit;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obbebex.applekit.R;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;
import com.obbebex.foundation.helper.ReflectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.pybee.cassowary.Strength;

public class UIViewController extends NSObject implements UIModuleProvider {
    /**
     * Keyed by segue id in insertion order; adding a second segue with the same id replaces the
     * first.
     */
    protected LinkedHashMap<String, UIStoryboardSegue> segues = new LinkedHashMap<>();
    /**
     * Maps a storyboard id to the name of a field on this controller that the first wiring
     * overload fills by reflection.
     */
    protected HashMap<String, String> outlets = new HashMap<>();
    /**
     * onCreateView dereferences this without a null check, so it must be set before the fragment
     * builds its view.
     */
    protected UIView _view;
    private String title;
    public UINavigationItem navigationItem;
    /**
     * Created in the constructor through newFragment and given the poolId argument there.
     */
    private FragmentController fragment;
    public UITabBarItem tabBarItem;
    public UINavigationController navigationController;
    private UIViewController modalViewController;
    private UIViewController parentViewController;
    /**
     * Shared with the root view in onCreateView so the view's constraints are solved by this
     * controller's solver.
     */
    private NSLayoutSolver constraintSolver;
    public UIStoryboard _storyboard;
    protected boolean rootViewController = false;
    /**
     * Filled by the first wiring overload and read by the second, keyed by storyboard id.
     */
    private HashMap<String, NSObject> viewPool = new HashMap<>();
    /**
     * Key of this controller in controllerPool and the value the fragment saves and restores.
     */
    protected int poolId;
    /**
     * Static registry from which fragments recover their controller; an entry stays until unload
     * removes it.
     */
    static HashMap<Integer, UIViewController> controllerPool = new HashMap<>();
    /**
     * Next id to hand out; only read and incremented while holding the controllerPool lock.
     */
    private static int controllerId = 0;
    /**
     * Null until initializeNavigationBar runs; the fragment callbacks treat null as "no bar".
     */
    protected UINavigationBar navigationBar;

    /**
     * Returns null for an id never registered or already unloaded.
     */
    protected static UIViewController find(int viewControllerId) {
        return controllerPool.get(viewControllerId);
    }

    static void unload(int viewControllerId) {
        controllerPool.remove(viewControllerId);
    }

    /**
     * The fragment is created before the lock, but the id assignment, pool insert and argument
     * setup happen under it, so two threads never share an id: the first controller gets 0, the
     * next 1. Arguments must be set before the fragment is attached, as Android rejects
     * setArguments afterwards.
     */
    public UIViewController() {
        constraintSolver = new NSLayoutSolver();
        navigationItem = new UINavigationItem(this);
        fragment = newFragment();
        synchronized (controllerPool) {
            this.poolId = controllerId++;
            controllerPool.put(this.poolId, this);
            Bundle b = new Bundle();
            b.putInt("poolId", this.poolId);
            fragment.setArguments(b);
        }
    }

    /**
     * Subclasses may return a FragmentController subclass. This runs from the constructor before
     * subclass field initializers, so an override cannot rely on its own fields.
     */
    protected FragmentController newFragment() {
        return new FragmentController();
    }

    public final UINavigationController navigationController() {
        return navigationController;
    }


    /**
     * Records the storyboard id on the object, pools it, and assigns it to a controller field when
     * addOutlet registered one for that id. addOutlet must therefore come before wiring for the
     * outlet to be filled.
     */
    @Override
    public final void wiring(final String storyboardId, NSObject o) {
        ReflectionHelper.setValue(o, "storyboardId", storyboardId);
        viewPool.put(storyboardId, o);
        String outlet = outlets.get(storyboardId);
        if (outlet != null) {
            ReflectionHelper.setValue(this, outlet, o);
        }
    }

    /**
     * Points the named field of view o at the pooled object; if that id has not been wired yet,
     * nothing is set, so targets must be pooled first.
     */
    @Override
    public final void wiring(UIView o, final String outlet, final String storyboardId) {
        Object o2 = viewPool.get(storyboardId);
        if (o2 != null) {
            ReflectionHelper.setValue(o, outlet, o2);
        }
    }

    @Override
    public final HashMap<String, NSObject> getViewPool() {
        return viewPool;
    }

    @Override
    public final void addSegue(final UIStoryboardSegue segue) {
        segues.put(segue.getId(), segue);
    }

    @Override
    public final NSLayoutSolver getConstraintSolver() {
        return constraintSolver;
    }

    /**
     * An unknown identifier throws. Only show and showDetail kinds do anything; any other kind
     * returns silently. Source and destination are set before prepareForSegue so an override can
     * read them, and the push needs both _storyboard and navigationController to be non-null.
     */
    public void performSegue_withIdentifier_sender(final String identifier, NSObject sender) {
        final UIStoryboardSegue segue = segues.get(identifier);
        if (segue == null) {
            throw new RuntimeException("Segue " + identifier + " not found.");
        }
        switch (segue.getKind()) {
            case show:
            case showDetail:
                UIViewController vc = _storyboard.instantiateViewControllerWithId(segue.getDestination());
                segue.setSourceViewController(this);
                segue.setDestinationViewController(vc);
                prepareForSegue(segue, sender);
                navigationController.pushViewController_animated(vc, true);
                break;
            default:
                break;
        }
    }

    /**
     * Hook for subclasses, called after the segue's source and destination are set and before the
     * push.
     */
    protected void prepareForSegue(UIStoryboardSegue segue, NSObject sender) {
    }

    /**
     * The sender must be a UIButton, otherwise the cast throws; the segue id comes from the
     * button's triggered segue.
     */
    protected final void seguePerform(NSObject sender) {
        GlobalFunctions.print("seguePerform: " + sender);
        UIStoryboardSegue s = ((UIButton) sender).triggeredSegue();
        performSegue_withIdentifier_sender(s.getId(), sender);
    }

    protected void navigateBackTapped(NSObject sender) {
        navigationController.popViewController(true);
    }

    public final void addSegues(final ArrayList<UIStoryboardSegue> list) {
        for (UIStoryboardSegue segue : list) {
            addSegue(segue);
        }
    }

    /**
     * Off the main thread it reposts itself with the same arguments to the UI thread, so the pop
     * and the completion always run there. The completion object is called through a reflective
     * "handle" invocation after the pop.
     */
    public void dismiss_animated_completion(final boolean flag, final Object completionBlock) {
        if (!com.obbebex.foundation.Thread.isMainThread()) {
            AndroidContext.activity().runOnUiThread(new Runnable() {
                public void run() {
                    dismiss_animated_completion(flag, completionBlock);
                }
            });
        } else {
            navigationController.popViewController(flag);
            if (completionBlock != null) {
                ReflectionHelper.invoke(completionBlock, "handle");
            }
        }
    }

    public void present_animated_completion(final UIViewController viewControllerToPresent, final boolean flag, final Object completionBlock) {
        // The presented controller shares this controller's navigation controller, set by
        // reflection.
        ReflectionHelper.setValue(viewControllerToPresent, "navigationController", navigationController);
        if (viewControllerToPresent instanceof UIImagePickerController) {
            ((UIImagePickerController) viewControllerToPresent).presentViewController();
        } else {
            // Non-picker controllers are shown as frameless dialogs through this controller's
            // fragment manager under the tag "dialog".
            viewControllerToPresent.fragment().setStyle(DialogFragment.STYLE_NO_FRAME, R.style.XXXMyTheme);
            viewControllerToPresent.fragment().setShowsDialog(true);
            FragmentManager manager = fragment().getFragmentManager();
            viewControllerToPresent.fragment().show(manager, "dialog");
        }
    }

    public void present_animated(final UIViewController viewControllerToPresent, final boolean flag) {
        present_animated_completion(viewControllerToPresent, flag, null);
    }

    public void viewDidLoad() {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "viewDidLoad");
    }

    public void viewWillAppear(boolean b) {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "viewWillAppear1");

    }

    public void viewDidAppear(boolean b) {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "viewDidAppear");
    }

    public void viewWillDisappear(boolean animated) {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "viewWillDisappear");
    }

    public void viewDidDisappear(boolean b) {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "viewDidDisappear");
    }

    public void viewWillUnload() {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "viewWillUnload");
    }

    public void viewDidUnload() {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "viewDidUnload");
    }

    /**
     * Reached through the selector registered in onCreateView; the notification itself is not
     * read.
     */
    protected final void onLowMemory(Notification notification) {
        didReceiveMemoryWarning();
    }

    public void didReceiveMemoryWarning() {
        GlobalFunctions.print(getClass().getSimpleName() + "::" + "didReceiveMemoryWarning");
    }

    public final String title() {
        return title;
    }

    /**
     * Keeps the navigation item's title in step with this controller's title.
     */
    public final void title(String t) {
        this.title = t;
        navigationItem.setTitle(t);
    }

    /**
     * navigationBar must have been created by initializeNavigationBar first.
     */
    public void setNavigationBarHidden(boolean hidden) {
        navigationBar.hidden(hidden);
    }

    /**
     * Repeat calls keep the first bar. The bar is 44 high; from Lollipop on it starts below the
     * status bar, because onCreateDialog lets the window draw behind a transparent status bar. The
     * zero width is later set by a width constraint in onCreateView.
     */
    void initializeNavigationBar() {
        if (navigationBar == null) {
            navigationBar = new UINavigationBar();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                navigationBar.frame(UIKitConstants.CGRectMake(0.0, 0.0, 0.0, 44.0));
            } else {
                navigationBar.frame(UIKitConstants.CGRectMake(0.0, UIScreen.mainScreen().statusBarHeight, 0.0, 44.0));
            }
        }
    }

    public UIView view() {
        return _view;
    }

    public final UIStoryboard storyboard() {
        return _storyboard;
    }

    boolean isRootViewController() {
        return rootViewController;
    }

    public final void setRootController(boolean r) {
        this.rootViewController = r;
    }

    public final DialogFragment fragment() {
        return fragment;
    }

    public final void addOutlet(final String storyboardId, final String outlet) {
        outlets.put(storyboardId, outlet);
    }

    public final UINavigationItem navigationItem() {
        return navigationItem;
    }

    public void view(UIView view) {
        this._view = view;
    }


    /**
     * Holds only the pool id; every callback fetches the controller from controllerPool with it.
     */
    public static class FragmentController extends DialogFragment {
        protected int poolId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The retained instance keeps poolId across configuration changes; otherwise the id
            // comes from saved state or, on first creation, from the arguments set in the
            // constructor.
            this.setRetainInstance(true);
            if (savedInstanceState != null) {
                this.poolId = savedInstanceState.getInt("poolId");
            } else {
                this.poolId = this.getArguments().getInt("poolId");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A null result means the pool no longer holds this controller, as in a fresh process;
            // the activity is then relaunched and the process exits.
            UIViewController viewController = UIViewController.find(poolId);
            GlobalFunctions.print("poolId = " + poolId);
            if (viewController == null) {
                // restart the whole app
                AndroidContext.activity().startActivity(new Intent(AndroidContext.activity().getApplicationContext(), AndroidContext.activity().getClass()));
                System.exit(0);
            }
            viewController.view().setConstraintSolver(viewController.getConstraintSolver());
            viewController.view().setRootView(true);
            if (viewController.navigationBar != null) {
                // Pins the barHeight layout variable to the navigation controller's bar height, so
                // navigationController must be set whenever navigationBar is.
                viewController.view().setVariableToValue(NSLayoutAttribute.barHeight, viewController.navigationController().navigationBar().getBarHeight(), Strength.REQUIRED);
                if (viewController.navigationController().navigationBar().barTintColor() != null) {
                    viewController.navigationBar.barTintColor(viewController.navigationController().navigationBar().barTintColor());
                }
                viewController.view().addSubView(viewController.navigationBar);
                // Stretches the bar to the root view's width: multiplier 1.0, constant 0.0.
                viewController.navigationBar.addConstraint(NSLayoutConstraint.constraintWithItem(viewController.navigationBar, NSLayoutAttribute.width, NSLayoutRelation.equal, viewController.view(), NSLayoutAttribute.width, 1.0, 0.0));
            } else {
                // Without a bar, barHeight is pinned to 0 so layouts that use it still resolve.
                viewController.view().setVariableToValue(NSLayoutAttribute.barHeight, 0.0, Strength.REQUIRED);
            }
            viewController.view().widget.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Times viewDidLoad in milliseconds for the log line below.
            long t1 = System.currentTimeMillis();
            viewController.viewDidLoad();
            long t2 = System.currentTimeMillis();
            GlobalFunctions.print(viewController.getClass().getSimpleName() + "::" + "viewDidLoad1" + ": time = " + (t2 - t1));
            // The observer is removed again in onDestroy.
            NotificationCenter.Default().addObserver(viewController, new Selector("onLowMemory(_:)"), UIApplication.ON_LOW_MEMORY_NOTIFICATION);
            // A reused widget may still sit in an earlier parent, and Android refuses to add a
            // view that already has one, so it is detached before being returned.
            detachViewFromParent(viewController.view().widget);
            return viewController.view().widget;
        }

        private void detachViewFromParent(View view) {
            ViewParent p = view.getParent();
            if (p != null && p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(view);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The transparent window background and status bar let the content draw behind the
            // system bar; the status bar colour call needs Lollipop or later.
            final Dialog d = super.onCreateDialog(savedInstanceState);
            Window window = d.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            return d;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved so onCreate can restore the id when the fragment is recreated.
            outState.putInt("poolId", poolId);
        }

        @Override
        public void onDestroy() {
            // viewWillUnload runs before the platform teardown and viewDidUnload after it;
            // exceptions from super.onDestroy are swallowed so viewDidUnload still runs.
            UIViewController viewController = UIViewController.find(poolId);
            if (viewController != null) {
                GlobalFunctions.print(viewController.getClass().getSimpleName() + "::" + "onDestroy1: " + poolId);
                Log.i(viewController.getClass().getSimpleName(), ":::onDestroy");
                NotificationCenter.Default().removeObserver(viewController);
                viewController.viewWillUnload();
            }
            try {
                super.onDestroy();
            } catch (Exception e) {

            }
            if (viewController != null) {
                viewController.viewDidUnload();
            }
            // Logs the pool size and, when one controller is left, its class.
            GlobalFunctions.print("pool size = " + controllerPool.size());
            if (controllerPool.size() == 1) {
                GlobalFunctions.print("CLASS: " + controllerPool.values().iterator().next().getClass().getSimpleName());
            }
        }

        @Override
        public void onResume() {
            UIViewController viewController = UIViewController.find(poolId);
            Dialog dialog = getDialog();
            // Lays dialog content out full screen and stable behind the system bars; these flags
            // need Jelly Bean or later.
            if (dialog != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // viewWillAppear and the bar refresh come before the platform resume, and
            // viewDidAppear after it.
            if (viewController != null) {
                GlobalFunctions.print(viewController.getClass().getSimpleName() + "::" + "viewWillAppear3");
                viewController.viewWillAppear(true);
                if (viewController.navigationBar != null) {
                    viewController.navigationBar.update(viewController);
                }
            }
            super.onResume();
            if (viewController != null) {
                viewController.viewDidAppear(true);
            }
        }

        @Override
        public void onPause() {
            UIViewController viewController = UIViewController.find(poolId);
            // Mirrors onResume: viewWillDisappear before the platform pause, viewDidDisappear
            // after it.
            if (viewController != null) {
                Log.i(viewController.getClass().getSimpleName(), ":::onPause");
                viewController.viewWillDisappear(true);
            }
            super.onPause();
            if (viewController != null) {
                viewController.viewDidDisappear(true);
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            UIViewController viewController = UIViewController.find(poolId);
            // Hidden and removed in one transaction: the platform reports "shown" after the destroy.
            if (!isAdded()) return;
            // The will-callbacks run before the platform call and the did-callbacks after it, as
            // in onResume and onPause.
            if (hidden) {
                viewController.viewWillDisappear(true);
            } else {
                GlobalFunctions.print("UIViewController" + "::" + "viewWillAppear2");
                viewController.viewWillAppear(true);
                if (viewController.navigationBar != null) {
                    viewController.navigationBar.update(viewController);
                }
            }
            super.onHiddenChanged(hidden);
            if (hidden) {
                viewController.viewDidDisappear(true);
            } else {
                viewController.viewDidAppear(true);
            }
        }
    }
}
