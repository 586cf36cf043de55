/*
 * Acts as the application delegate and drives the app's startup, booking polling, location
 * tracking and sign-out. On launch it replaces the root navigation stack with the splash screen,
 * checks location permission and registers for booking results, then starts a poll that asks the
 * API for the current booking. The poll re-arms itself through the success and failure handlers.
 * Location fixes from the broker update currentLocation and are rebroadcast, with reverse
 * geocoding throttled to once a minute. The inBackground flag, set by the lifecycle callbacks,
 * pauses both polling and the broker.
 */
package com.belvidex;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.belvidex.location.LocationServiceBroker;
import com.belvidex.location.LocationServiceBrokerCallback;
import com.belvidex.location.LocationServiceErrorType;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLAuthorizationStatus;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.CLLocationManager;
import com.obbebex.foundation.CLLocationManagerDelegate;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.revealmenu.RevealViewController;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UIApplication;
import com.obbebex.uikit.UIApplicationDelegate;
import com.obbebex.uikit.UIKit;
import com.obbebex.uikit.UINavigationController;
import com.obbebex.uikit.UIResponder;
import com.obbebex.uikit.UIWindow;

import java.util.List;
import java.util.Locale;

public class AppDelegate extends UIResponder implements UIApplicationDelegate, CLLocationManagerDelegate, LocationServiceBrokerCallback {
    /**
     * Set by the constructor rather than lazily, so instance() returns null until the framework
     * has built the delegate, and returns the most recently constructed one after that.
     */
    private static AppDelegate instance;

    public AppDelegate() {
        instance = this;
    }

    public static AppDelegate instance() {
        return instance;
    }

    private RevealViewController revealViewController;
    public UIWindow window;
    public String iotDeviceId = null;
    private UINavigationController mainMenuNavViewController;
    SplashViewController splashVC;
    /**
     * Timestamp in milliseconds of the last throttled location tick, compared against a 10 second
     * window in onLocationUpdate.
     */
    long updateLocationTime = 0;
    /**
     * Timestamp in milliseconds of the last reverse geocode. It starts at 0, so the first fix
     * always geocodes, and later ones only after more than 60 seconds.
     */
    long updateCurrentLocation = 0;
    /**
     * While true, the booking poll only re-arms itself and the location broker is stopped.
     */
    boolean inBackground = false;
    public NSDictionary activeBooking;
    LocationServiceBroker broker;
    private Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls create a single tracker; later calls return the
     * cached one.
     */
    public synchronized Tracker getDefaultTracker() {
        // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(AndroidContext.activity().getApplication());
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    @Override
    public boolean application_didFinishLaunchingWithOptions(UIApplication application, NSDictionary launchOptions) {
        // Replaces the storyboard's initial stack with just the splash screen, without animation.
        UINavigationController rootNavVC = (UINavigationController) window.rootViewController();
        splashVC = (SplashViewController) rootNavVC.storyboard().instantiateViewController_withIdentifier("SplashViewController");
        NSMutableArray mutableArray = new NSMutableArray();
        mutableArray.addObject(splashVC);
        rootNavVC.setViewControllers_animated(mutableArray, false);
        checkLocationPermission();
        // Observers are registered before the first poll fires 5 seconds later, so the first
        // booking result reaches a handler, and each handler schedules the next poll.
        NotificationCenter.Default().addObserver_selector_name_object(this, selector("handleActiveBookingSuccess(_:)"), DriverApi.Companion.getGET_CURRENT_BOOKING_SUCCESS(), null);
        NotificationCenter.Default().addObserver_selector_name_object(this, selector("handleActiveBookingFailed(_:)"), DriverApi.Companion.getGET_CURRENT_BOOKING_FAILED(), null);
        CLLocationManager lm = new CLLocationManager();
        lm.delegate(this);
        perform_with_afterDelay(selector("timerRequested"), null, 5.0);
        return true;
    }

    /**
     * One tick of the booking poll. In the foreground it requests the current booking and relies
     * on the success or failure notification to schedule the next tick 10 seconds later. In the
     * background it skips the request and checks again after 15 seconds.
     */
    void timerRequested() {
        if (!inBackground) {
            GlobalFunctions.print("delegate.loadActiveBooking");
            DriverApiImpl.Companion.instance().loadCurrentBooking();
        } else {
            perform_with_afterDelay(selector("timerRequested"), null, 15.0);
        }
    }

    /**
     * Expects the notification object to be an NSArray of bookings, and only the first is kept. A
     * non-empty array broadcasts the got-active notification with that booking. An empty array
     * clears activeBooking and broadcasts the lost notification.
     */
    void handleActiveBookingSuccess(Notification notification) {
        NSArray activeBookings = (NSArray) notification.object();
        GlobalFunctions.print("handleActiveBookingSuccess: " + activeBookings.count());
        if (activeBookings.count() > 0) {
            activeBooking = (NSDictionary) activeBookings.firstObject();
            NotificationCenter.Default().postNotification(DriverApi.Companion.getGOT_ACTIVE_BOOKING_NOTIFICATION(), activeBooking, null);
        } else {
            activeBooking = null;
            NotificationCenter.Default().postNotification(DriverApi.Companion.getLOST_ACTIVE_BOOKING_NOTIFICATION(), null, null);
        }
        perform_with_afterDelay(selector("timerRequested"), null, 10.0);
    }

    /**
     * A failed load clears activeBooking without posting the lost notification, then keeps
     * polling.
     */
    void handleActiveBookingFailed(Notification notification) {
        GlobalFunctions.print("handleActiveBookingFailed");
        activeBooking = null;
        perform_with_afterDelay(selector("timerRequested"), null, 10.0);
    }

    /**
     * When services are on there are three outcomes. Denied shows an alert whose button index 0
     * opens this app's details settings. notDetermined asks for always-on authorization and waits
     * for locationManager_didChangeAuthorization. Any other status starts location updates at
     * once. When services are off, index 0 opens the system location settings instead.
     */
    void checkLocationPermission() {
        if (CLLocationManager.locationServicesEnabled()) {
            if (CLLocationManager.authorizationStatus() == CLAuthorizationStatus.denied) {
                UIAlertView alert = new UIAlertView("Location service disabled", "Please enable location service in your device settings", new UIAlertViewDelegate() {
                    @Override
                    public void alertView_clickedButtonAt(UIAlertView alertView, int buttonIndex) {
                        if (buttonIndex == 0) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", AndroidContext.activity().getPackageName(), null));
                            AndroidContext.activity().startActivity(intent);
                        }
                    }
                }, "OK", "Cancel", null);
                alert.show();
            }
            else if (CLLocationManager.authorizationStatus() == CLAuthorizationStatus.notDetermined) {
                GlobalFunctions.print("notDetermined");
                // Kept in the locationManager field with this object as delegate, so the
                // authorization change is reported back to locationManager_didChangeAuthorization.
                locationManager = new CLLocationManager();
                locationManager.delegate = this;
                locationManager.requestAlwaysAuthorization();
            } else {
                GlobalFunctions.print("Determined");
                requestCurrentLocation();
            }
        } else {
            UIAlertView alert = new UIAlertView("Location service disabled", "Please enable location service in your device settings", new UIAlertViewDelegate() {
                @Override
                public void alertView_clickedButtonAt(UIAlertView alertView, int buttonIndex) {
                    if (buttonIndex == 0) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        AndroidContext.activity().startActivity(intent);
                    }
                }
            }, "OK", "Cancel", null);
            alert.show();
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        // Refreshes updateLocationTime at most once per 10 seconds, and only in the foreground
        // with an iotDeviceId and a stored dc value.
        if (!inBackground && iotDeviceId != null && AppSettings.instance().dc() != null && System.currentTimeMillis() - updateLocationTime > 10000) {
            updateLocationTime = System.currentTimeMillis();
        }
        // currentLocation is replaced on every fix while geocoding is throttled. For example,
        // fixes every 5 seconds give about one updateState per twelve fixes.
        currentLocation = CLLocation.initWithLatitude_longitude(location.getLatitude(), location.getLongitude());
        if (System.currentTimeMillis() - updateCurrentLocation > 60 * 1000) {
            updateState(location);
            updateCurrentLocation = System.currentTimeMillis();
        }
        NotificationCenter.Default().postNotification(DriverApi.Companion.getCURRENT_LOCATION_NOTIFICATION(), currentLocation, null);
    }

    /**
     * Reverse geocodes to a single address and stores its administrative area as the current
     * state. An empty result makes get(0) throw; that exception, like any geocoder failure, is
     * caught and leaves the previously stored state.
     */
    private void updateState(Location location) {
        Geocoder geocoder = new Geocoder(AndroidContext.activity(), Locale.getDefault());
        try {
            Log.i("ZZZ", "lat = " + location.getLatitude() + " lng: " + location.getLongitude());
            List<Address> listAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String stateName = listAddresses.get(0).getAdminArea();
            AppSettings.instance().setCurrentState(stateName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(LocationServiceErrorType errorType, String errorMessage) {

    }

    @Override
    public void locationManager_didChangeAuthorization(CLLocationManager manager, CLAuthorizationStatus status) {
        // Only authorizedAlways starts location updates here; any other status leaves the broker
        // unstarted.
        if (status == CLAuthorizationStatus.authorizedAlways) {
            requestCurrentLocation();
        }
    }

    CLLocation currentLocation;

    /**
     * Creates a fresh broker with this object as callback and starts it with the same arguments
     * the foreground handler reuses. If the constructor throws, broker keeps its previous value.
     */
    private void requestCurrentLocation() {
        try {
            broker = new LocationServiceBroker(AndroidContext.activity(), this);
            broker.start(5 * 1000, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CLLocationManager locationManager;

    public RevealViewController getRevealViewController() {
        return revealViewController;
    }

    public void setRevealViewController(RevealViewController revealViewController) {
        this.revealViewController = revealViewController;
    }

    /**
     * Expects the root's current controller to be the reveal controller with a MainMenu on top of
     * its front stack; otherwise the casts throw. It marks the menu as signing out, triggers one
     * back press now, and triggers a second through signOut after a delay of 700.
     */
    public void signout() {
        UINavigationController rootNavVC = (UINavigationController) window.rootViewController();
        RevealViewController reveal = (RevealViewController) rootNavVC.getCurrentViewController();
        MainMenuNavController nv = (MainMenuNavController) reveal.frontViewController();
        MainMenu mm = (MainMenu) nv.topViewController();
        mm.setSigningOut(true);
        UIKit.instance();
        UIKit.onBackPressed();
        performSelector(NSObject.selector("signOut"), 700);
    }

    void signOut() {
        // Re-dispatches itself to the main thread without waiting, so the back press runs there.
        if (!com.obbebex.foundation.Thread.isMainThread()) {
            performSelector_onMainThread_with_waitUntilDone(selector("signOut"), null, false);
            return;
        }
        UIKit.instance();
        UIKit.onBackPressed();
    }

    public UINavigationController getMainMenuNavViewController() {
        return mainMenuNavViewController;
    }

    public void setMainMenuNavViewController(UINavigationController mainMenuNavViewController) {
        this.mainMenuNavViewController = mainMenuNavViewController;
    }

    private NSString _lazyDeviceId;

    /**
     * Reads the platform ANDROID_ID once and caches it as an NSString for later calls.
     */
    public NSString deviceId() {
        if (_lazyDeviceId == null) {
            _lazyDeviceId = new NSString(Settings.Secure.getString(AndroidContext.activity().getContentResolver(), Settings.Secure.ANDROID_ID), null);
        }
        return _lazyDeviceId;
    }

    @Override
    public void applicationWillEnterForeground(UIApplication application) {
        // Restarts the existing broker with the arguments used in requestCurrentLocation. broker
        // is null if location updates were never requested.
        inBackground = false;
        if (broker != null) broker.start(5 * 1000, true, true);
    }

    @Override
    public void applicationDidEnterBackground(UIApplication application) {
        // Stopping the broker pauses fixes, and the flag makes the booking poll wait.
        inBackground = true;
        if (broker != null) broker.stop();
    }
}
