/*
 * Connects an Android Activity to the UIKit-style layer. One lazily created instance sets a
 * full-screen FrameLayout as the activity's content and loads the initial storyboard controller
 * into it as a fragment. It also forwards back presses, activity results, permission results and
 * resume/pause to that layer. Each static entry point delegates to that instance, so init must run
 * first: it registers the activity with AndroidContext, which hideKeyboard, showKeyboard and
 * onUIThread also read. A global-layout listener compares the visible window frame with the root
 * view height and posts keyboard did-show and did-hide notifications, the show carrying the
 * keyboard frame in points.
 */
package com.obbebex.uikit;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.obbebex.applekit.helper.ViewIdHelper;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLAuthorizationStatus;
import com.obbebex.foundation.CLLocationManager;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSObjectProtocol;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;
import com.obbebex.foundation.helper.ReflectionHelper;

public final class UIKit extends NSObject {
  /**
   * When this name is posted, launchingFinishedHandler runs, but only once initUI has registered
   * the observer; the handler then unregisters itself, so it fires at most once per registration.
   */
  final static Notification.Name LaunchingFinishedNotification = new Notification.Name("LaunchingFinishedNotification");

  /**
   * Full-screen container held by the static instance, so it outlives a recreated activity; __init
   * reattaches it instead of rebuilding when saved state is present.
   */
  private FrameLayout frameLayout;
  /**
   * Generated id of frameLayout; loadStoryboard adds the root fragment into the view with this id,
   * so it must be set before that call.
   */
  private int frameid;
  /**
   * Initial storyboard controller; back presses are handed to it only when it is a
   * UINavigationController.
   */
  private UIViewController controller;

  /**
   * __onActivityResult switches on these codes, so whoever starts a pick, capture or crop intent
   * must use them; the storage code falls into the switch's default case and is ignored.
   */
  public static final int
      IMAGE_PICKER_REQUEST_CODE = 1000,
      IMAGE_CAPTURE_REQUEST_CODE = 1001,
      IMAGE_CROP_REQUEST_CODE = 1002,
      WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1003;

  /**
   * Created on first call to instance() without locking.
   */
  protected static UIKit instance;

  public static UIKit instance() {
    if (instance == null) {
      instance = new UIKit();
    }
    return instance;
  }

  public static void init(Activity activity, Bundle savedInstanceState) {
    instance().__init(activity, savedInstanceState);
  }

  public static boolean onBackPressed() {
    return instance().__onBackPressed();
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    instance().__onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Unlike the other forwarders this is an instance method, yet it still forwards to the shared
   * instance rather than to this.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    instance().__onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Last keyboard state seen by the layout listener; it makes each did-show and did-hide
   * notification post once per transition rather than on every layout pass.
   */
  private boolean keyboardShown = false;

  /**
   * Pixel gap under the visible frame measured while the keyboard is hidden; it is subtracted from
   * the keyboard height when the keyboard appears.
   */
  private double softKeyHeight = 0;

  /**
   * Any exception, for example the null from getCurrentFocus when no view has focus, is swallowed.
   */
  public static void hideKeyboard() {
    try {
      Activity activity = AndroidContext.activity();
      InputMethodManager imm = (InputMethodManager) activity.
          getSystemService(Activity.INPUT_METHOD_SERVICE);
      // The keyboard is hidden only while an editor accepts text, but the adjust-resize mode is
      // set either way.
      if (imm.isAcceptingText()) {
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
      }
      activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    } catch (Exception ex) {
    }
  }

  public static void showKeyboard() {
    Activity activity = AndroidContext.activity();
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    InputMethodManager imm = (InputMethodManager) activity
        .getSystemService(Activity.INPUT_METHOD_SERVICE);
    // toggleSoftInput toggles, so calling this while the keyboard is already up hides it.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  /**
   * Uses the activity registered by init; runOnUiThread runs the task at once when already on the
   * UI thread, otherwise posts it.
   */
  public static void onUIThread(Runnable run) {
    AndroidContext.activity().runOnUiThread(run);
  }

  /**
   * Reached through the selector registered in initUI. Removing the observer first makes it
   * one-shot. The app delegate then gets didFinishLaunching with an empty options dictionary, and
   * the status bar is set to light content.
   */
  protected void launchingFinishedHandler(Notification notification) {
    NotificationCenter.Default().removeObserver(
        LaunchingFinishedNotification,
        this);
    NSMutableDictionary launchOptions = NSMutableDictionary.dictionaryWithObjectsAndKeys();

    UIApplication.shared().delegate.application_didFinishLaunchingWithOptions(
        UIApplication.shared(),
        launchOptions);

    UIApplication.shared().statusBarStyle(UIStatusBarStyle.lightContent);
  }

  /**
   * The activity is stored before anything else because initUI, loadStoryboard and
   * monitorLayoutChanged all read it from AndroidContext.
   */
  public void __init(Activity activity, Bundle savedInstanceState) {
    AndroidContext.activity(activity);

    Log.i(getClass().getSimpleName(), "frameLayout = " + frameLayout);
    Log.i(getClass().getSimpleName(), "savedInstanceState = " + savedInstanceState);
    // Reuse happens only when both a kept frameLayout and saved state exist. The view is removed
    // from its old parent first because a view can have only one parent. Every other case builds
    // the UI from scratch.
    if (frameLayout != null && savedInstanceState != null) {
      ViewGroup parent = (ViewGroup) frameLayout.getParent();
      parent.removeView(frameLayout);
      activity.setContentView(frameLayout);
    } else {
      this.initUI(activity);
    }

    // Runs on both paths so the current activity's decor view gets a keyboard listener.
    monitorLayoutChanged();
  }

  private void initUI(Activity activity) {
    long t0 = System.currentTimeMillis();

    Log.i(getClass().getSimpleName(), "current.pool.size = " + UIViewController.controllerPool.size());
    // Drops controllers from any earlier build before the storyboard is loaded again.
    UIViewController.controllerPool.clear();

    // Routes LaunchingFinishedNotification to launchingFinishedHandler, matched by the selector
    // string.
    NotificationCenter.Default().addObserver(
        this,
        new Selector("launchingFinishedHandler(_:)"),
        LaunchingFinishedNotification
    );

    frameLayout         = new FrameLayout(activity);
    frameLayout.setBackgroundColor(Color.TRANSPARENT);
    frameLayout.setLayoutParams(
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    );
    // A generated id is needed because loadStoryboard adds the controller fragment by container
    // id, not by view reference.
    frameid = ViewIdHelper.generateViewId();
    Log.i(getClass().getSimpleName(), "frameid = " + frameid);
    frameLayout.setId(frameid);

    activity.setContentView(frameLayout);

    Log.i(getClass().getSimpleName(), "setContentView done.");

    // The storyboard load goes through performSelector_inBackground_with, so initUI can return
    // before controller exists, and the INIT TIME log measures only the container setup.
    performSelector_inBackground_with(
        selector("loadStoryboard"),
        null);

    long t1 = System.currentTimeMillis();
    Log.i(getClass().getSimpleName(), "INIT TIME: " + (t1 - t0));
  }

  /**
   * Loads Main.storyboard and wraps its initial controller in a UIWindow, assigned by reflection
   * to the app delegate's "window" field. It then commits the controller's fragment into the
   * container whose id initUI stored in frameid.
   */
  void loadStoryboard() {
      Activity activity = AndroidContext.activity();
      UIStoryboard storyboard = UIStoryboard.load(activity, "Main.storyboard");

      controller = storyboard.getInitialViewController();
      ReflectionHelper.setValue(
              UIApplication.shared().delegate,
              "window",
              new UIWindow(controller));

      FragmentManager fmanager = activity.getFragmentManager();
      fmanager
            .beginTransaction()
            .add(frameid, controller.fragment())
            .commit();
  }

  /**
   * Keeps the keyboard hidden on resume; setting firstKeyboardPopup lets the next layout pass
   * switch back to adjust-resize.
   */
  public void onResume() {
    AndroidContext.activity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    firstKeyboardPopup = true;
    UIApplication.shared().applicationWillEnterForeground();
  }

  public void onPause() {
    UIApplication.shared().applicationDidEnterBackground();
  }

  private void monitorLayoutChanged() {
    final View decorView = AndroidContext.activity().getWindow().getDecorView();
    decorView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          private final Rect rect = new Rect();

          @Override
          public void onGlobalLayout() {
            // On the first layout after init or resume, the mode switches from always-hidden to
            // adjust-resize, once.
            if (firstKeyboardPopup) {
              firstKeyboardPopup = false;
              AndroidContext.activity().getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            decorView.getWindowVisibleDisplayFrame(rect);

            // Pending UIView animations are committed on every layout pass, keyboard change or
            // not.
            UIView.commitAnimations();

            int height = frameLayout.getRootView().getHeight();
            int width = frameLayout.getRootView().getWidth();
            // the keyboard is treated as shown when it hides more than a third of the root view
            boolean shown = (height - (rect.bottom - rect.top)) > (height / 3);
            // Example: root height 1920 with a visible frame from 0 to 1000 gives 920 > 640, so
            // shown; a frame from 63 to 1794 gives 189, so hidden.
            if (shown) {
              // Only a hidden-to-shown change posts; later layouts while the keyboard stays open
              // do nothing.
              if (!keyboardShown) {
                keyboardShown = true;

                // Values are divided by the screen scale to turn pixels into points. The keyboard's
                // top edge is the bottom of the visible frame.
                double keyboardRectPointTop = rect.bottom / UIScreen.mainScreen().scale;
                double keyboardRectPointLeft = 0;
                double keyboardRectPointWidth = width / UIScreen.mainScreen().scale;
                // Example at scale 3, width 1080, height 1920, rect.bottom 1000, softKeyHeight
                // 126: top 333.33, width 360, height (920 − 126) / 3 ≈ 264.67 points.
                double keyboardRectPointHeight =
                    ((height - rect.bottom) - softKeyHeight) / UIScreen.mainScreen().scale;

                // The frame goes under UIKeyboardFrameBeginUserInfoKey and is posted with
                // UIKeyboardDidShow and a null sender.
                NSMutableDictionary dict = NSMutableDictionary.dictionaryWithObjectsAndKeys(
                    new NSValue(
                        UIKitConstants.CGRectMake(
                            keyboardRectPointLeft,
                            keyboardRectPointTop,
                            keyboardRectPointWidth,
                            keyboardRectPointHeight
                        )
                    ),
                    NSObjectProtocol.UIKeyboardFrameBeginUserInfoKey);

                NotificationCenter.Default().postNotification(
                    Notification.Name.UIKeyboardDidShow,
                    null,
                    dict);
              }
            } else {
              // Recomputed on every hidden pass so the latest gap is the one subtracted when the
              // keyboard next shows.
              softKeyHeight = (height - rect.bottom);
              if (keyboardShown) {
                keyboardShown = false;
                NotificationCenter.Default().post_name_object(
                    Notification.Name.UIKeyboardDidHide,
                    null);
              }
            }
          }
        });
  }

  /**
   * Set true initially and by onResume; the layout listener reads it and clears it.
   */
  boolean firstKeyboardPopup = true;

  /**
   * With no controller yet, or one that is not a navigation controller, this returns false and the
   * caller keeps the back press.
   */
  public boolean __onBackPressed() {
    if (controller instanceof UINavigationController) {
      return ((UINavigationController) controller).onBackPressed();
    }
    return false;
  }

  private void __onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed pick or crop takes the cancel branch below, as one with no data does;
    // a cancelled capture posts nothing.
    if (resultCode != Activity.RESULT_OK)  {
      if (requestCode == IMAGE_CAPTURE_REQUEST_CODE) return;
      data = null;
    }

    // Only the pick, capture and crop codes are handled; any other code, including the storage
    // request, does nothing.
    switch (requestCode) {
      case IMAGE_PICKER_REQUEST_CODE:
        if (data != null) {
          Uri uri = data.getData();
          NotificationCenter.Default().post_name_object(
              UIImagePickerController.IMAGE_PICKER_SUCCESS,
              uri
          );
        } else {
          NotificationCenter.Default().post_name_object(
              UIImagePickerController.IMAGE_PICKER_CANCELLED,
              null
          );
        }
        break;
      // Success is posted with no payload; the captured image is not carried by this notification.
      case IMAGE_CAPTURE_REQUEST_CODE:
        NotificationCenter.Default().post_name_object(
            UIImagePickerController.TAKE_PICTURE_SUCCESS,
            null
        );
        break;
      case IMAGE_CROP_REQUEST_CODE:
        if (data != null) {
          // When there is no data URI, the intent's action string is used instead; if both are
          // null, null is passed on to NSString.
          String uri = data.getDataString();
          if (uri == null) {
            uri = data.getAction();
          }
          NotificationCenter.Default().post_name_object(
              UIImagePickerController.IMAGE_CROP_SUCCESS,
              new NSString(uri, null));
        } else {
          NotificationCenter.Default().post_name_object(
              UIImagePickerController.IMAGE_CROP_CANCELLED,
              null
          );
        }
        break;
      default:
        break;
    }
  }

  private void __onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the location request with exactly one granted permission is handled; it is reported as
    // authorizedAlways.
    if (requestCode == GlobalFunctions.REQUEST_LOCATION && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (CLLocationManager.instance != null) {
        // The delegate hears of the grant only when a CLLocationManager instance exists.
        CLLocationManager.instance.delegate.locationManager_didChangeAuthorization(
            CLLocationManager.instance,
            CLAuthorizationStatus.authorizedAlways
        );
      }
    }
  }
}
