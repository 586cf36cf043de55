/*
 * Splash screen that decides at start whether to show the sign-in screen or the main menu, and can
 * first check a booking id passed in by the launching intent. viewDidLoad reads that id and
 * subscribes the inner observer to booking-status results. viewDidAppear subscribes the controller
 * itself to login results, then either schedules an automatic sign-in with stored credentials or
 * goes straight to sign-in. A successful login and each booking-status result both call
 * proceedToMainMenu, which waits until any pending booking check has answered before it builds the
 * menu. The loggedIn and bookingStatusChecked flags are the state these callbacks share.
 */
package com.belvidex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.belvidex.chastel.ChastelApi;
import com.belvidex.chastel.ChastelApiImpl;
import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.revealmenu.RevealViewController;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UINavigationController;
import com.obbebex.uikit.UIStoryboard;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;

import java.io.File;

public class SplashViewController extends UIViewController {
    UIImageView imageView;
    UIView centerView;
    /**
     * Set once the screen has navigated to sign-in or the main menu, so a later viewDidAppear does
     * not start another sign-in.
     */
    boolean loggedIn = false;
    boolean bookingStatusChecked = false;
    /**
     * Taken from the launching intent in viewDidLoad; null when neither extra is present, and then
     * the booking status check is skipped entirely.
     */
    String bookingId;

    // Decodes a base-62 string into its decimal booking id.
    public static String hashToBookingId(String hash) {
        String mapping = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        long n = 0;
        // Horner's method, most significant digit first: "1a" gives 0*62+1 = 1, then 1*62+10 = 72,
        // so "72" is returned; an empty hash returns "0".
        for (int i=0; i < hash.length(); ++i) {
            n *= 62;
            n += mapping.indexOf(hash.charAt(i));
        }
        return Long.toString(n);
    }

    public void viewDidLoad() {
        navigationBar.hidden(true);
        IndicatorView activityIndicator = new IndicatorView();
        activityIndicator.frame(UIKitConstants.CGRectMake(50, 12.5, 100.0, 50.0));
        centerView.addSubView(activityIndicator);
        centerView.backgroundColor(new UIColor(0.0, 0.0, 0.0, 0.8));

        // The observer field is already set here because field initializers run when the
        // controller is constructed, even though it is declared further down.
        NotificationCenter.Default().addObserver(observer, selector("handleCheckBookingStatusSuccess(_:)"), ChastelApi.CheckBookingStatusSuccess);
        NotificationCenter.Default().addObserver(observer, selector("handleCheckBookingStatusFailed(_:)"), ChastelApi.CheckBookingStatusFailed);

        // The APP_LINK_BOOKING_ID extra wins; only when it is absent is the plain bookingId key of
        // the extras bundle used.
        Intent intent = AndroidContext.activity().getIntent();
        bookingId = intent.getStringExtra("APP_LINK_BOOKING_ID");
        Log.i("ZZZZZ", "APP_LINK_BOOKING_ID = " + bookingId);
        if (bookingId == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                bookingId = extras.getString("bookingId");
                Log.i("ZZZZZ", "bookingId11 = " + bookingId);
            }
        }
        // Clears any status left from before, so later reads see null unless this launch's check
        // succeeds.
        ChastelApiImpl.instance().setBookingStatus(null);
    }

    public void viewDidUnload() {
        super.viewDidUnload();
        NotificationCenter.Default().removeObserver(observer);
    }

    public void viewDidDisappear(boolean animated) {
        NotificationCenter.Default().removeObserver(this);
        imageView.image(null);

        Tracker t = AppDelegate.instance().getDefaultTracker();
        t.setScreenName("SplashScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void viewDidAppear(boolean animated) {
        imageView.hidden(true);
        // Login observers are added on every appearance and removed in viewDidDisappear, so they
        // are active only while the splash is visible.
        NotificationCenter.Default().addObserver(this, selector("handleLoginSuccess(_:)"), DriverApi.Companion.getLOGIN_SUCCESS());
        NotificationCenter.Default().addObserver(this, selector("handleLoginFailed(_:)"), DriverApi.Companion.getLOGIN_FAILED());
        if (loggedIn) {
            return;
        }
        // A stored dc means saved credentials; doSignIn runs after a 2-second delay and its
        // outcome comes back only as LOGIN_SUCCESS or LOGIN_FAILED.
        if (AppSettings.instance().dc() != null) {
            perform_with_afterDelay(selector("doSignIn"), null, 2.0);
        }
        else {
            proceedToLoginSignIn();
        }
    }

    private void proceedToLoginSignIn() {
        loggedIn = true;
        UINavigationController rootNavController = (UINavigationController)AppDelegate.instance().window.rootViewController();
        UIViewController signInViewController = rootNavController.storyboard().instantiateViewController_withIdentifier("SignInViewController");
        NSMutableArray<UIViewController> array = new NSMutableArray<>();
        array.addObject(signInViewController);
        rootNavController.setViewControllers_animated(array, false);
        NotificationCenter.Default().removeObserver(observer);
    }

    private void doSignIn() {
        AppSettings appSettings = AppSettings.instance();
        DriverApiImpl.Companion.instance().signInWithDCandPIN(appSettings.dc(), appSettings.pin());
    }

    /**
     * A separate object receives the booking-status notifications, so they can be unsubscribed
     * without touching the login notifications registered on the controller itself.
     */
    private NSObject observer = new NSObject() {
        public void handleCheckBookingStatusSuccess(Notification notification) {
            NSDictionary<String, Object> statusObject = (NSDictionary<String, Object>)notification.object();
            Log.i("ZZZZZ", "statusObject = " + statusObject);
            ChastelApiImpl.instance().setBookingStatus(statusObject);
            // Set before proceedToMainMenu so that its checkPreferredStatus call returns true
            // instead of requesting the check again; the failure handler does the same.
            bookingStatusChecked = true;
            proceedToMainMenu();
        }
        public void handleCheckBookingStatusFailed(Notification notification) {
            ChastelApiImpl.instance().setBookingStatus(null);
            Log.i("ZZZZZ", "statusObject  failed");
            bookingStatusChecked = true;
            proceedToMainMenu();
        }
    };

    void handleLoginSuccess(Notification notification) {
        GlobalFunctions.print("handleLoginSuccess");

        NSDictionary<String, Object> driverInfo = (NSDictionary<String, Object>)notification.object();
        DriverApiImpl.Companion.instance().setDriverInfo(driverInfo);
        AppSettings.instance().dispatchSystemId(String.valueOf(driverInfo.object_forKey("DispatchSystemId")));

        AppEventLogger eventLogger = new AppEventLogger();
        eventLogger.setValue(AppSettings.instance().dc(), "dc", "sign_in");
        if (NotificationManagerCompat.from(AndroidContext.activity()).areNotificationsEnabled()) {
            eventLogger.setValue("on", "push", "sign_in");
        }
        else {
            eventLogger.setValue("off","push", "sign_in" );
        }
        eventLogger.setValue(Integer.toString(AppSettings.instance().fleetId()),"fleet_id", "sign_in");
        AppEventLogger.logEventWithName("sign_in", eventLogger.logParameters("sign_in"));


        // Removes any cached avatar file; any exception, including from a null path, is caught so
        // that navigation to the main menu still happens.
        try {
            File f = new File(AppSettings.instance().avatarPath());
            f.delete();
        }
        catch (Exception e) {}

        proceedToMainMenu();
    }

    void handleLoginFailed(Notification notification) {
        proceedToLoginSignIn();
    }

    boolean checkPreferredStatus() {
        if (bookingId==null || bookingStatusChecked) {
            return true;
        }
        // Starts the asynchronous check and returns false; the success or failure callback later
        // sets bookingStatusChecked and calls proceedToMainMenu again.
        ChastelApiImpl.instance().checkBookingStatus(bookingId);
        return false;
    }

    private void proceedToMainMenu() {

        // With a booking id pending, the first call only starts the check and returns; the booking
        // callback re-enters this method to finish the navigation.
        if (!checkPreferredStatus()) {
            return;
        }

        loggedIn = true;
        AppDelegate app = AppDelegate.instance();
        UINavigationController rootViewController = (UINavigationController)app.window.rootViewController();
        UIStoryboard storyboard = rootViewController.storyboard();

        GlobalFunctions.print("333");

        UINavigationController mainMenuNavViewController = (UINavigationController)storyboard.instantiateViewController_withIdentifier("MainMenuNavController");
        UIViewController rightViewController = storyboard.instantiateViewController_withIdentifier("RightViewController");
        RevealViewController revealViewController = new RevealViewController(mainMenuNavViewController);

        revealViewController.rightViewController(rightViewController);
        app.setRevealViewController(revealViewController);
        app.setMainMenuNavViewController(mainMenuNavViewController);

        rootViewController.pushViewController_animated(revealViewController, true);

        NotificationCenter.Default().removeObserver(observer);
    }
}
