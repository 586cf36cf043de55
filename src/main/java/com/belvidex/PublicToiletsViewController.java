/*
 * Shows public toilets on a map around the user. Loading sets a fixed starting camera, observes
 * the map's myLocation and checks location permission, turning the blue location dot on once
 * access is granted. Each myLocation change schedules a recentre on the user. Each time the camera
 * settles, the visible bounds are sent to the toilet map API. The response entries are then drawn
 * as at most 30 markers, replacing the earlier ones.
 */
package com.belvidex;

import android.content.Intent;
import android.net.Uri;

import com.belvidex.location.GMSCameraPosition;
import com.belvidex.location.GMSCoordinateBounds;
import com.belvidex.location.GMSMapViewDelegate;
import com.belvidex.location.GMSMarker;
import com.belvidex.location.GMSVisibleRegion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLAuthorizationStatus;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.CLLocationManager;
import com.obbebex.foundation.CLLocationManagerDelegate;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.JSONSerialization;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSKeyValueObservingOption;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.URL;
import com.obbebex.foundation.URLResponse;
import com.obbebex.foundation.URLSession;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIViewController;

public class PublicToiletsViewController extends UIViewController implements GMSMapViewDelegate, CLLocationManagerDelegate {

    public GMSMapView mapView;
    CLLocationManager locationManager;
    Tracker mTracker;
    /**
     * Set on the first myLocation change; after that, viewDidAppear no longer turns location
     * display on again.
     */
    boolean locationFixed = false;

    @Override
    public void viewDidLoad() {
        title("Public Toilets");
        mapView.delegate = this;
        GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(-37.8135986328125,
                144.96310424804688, 16);
        mapView.camera(camera);

        // Any new myLocation value calls observeValueForKeyPath below.
        mapView.addObserver_forKeyPath_options_context(this, "myLocation", NSKeyValueObservingOption.New, null);
        checkLocationPermission();
        mTracker = AppDelegate.instance().getDefaultTracker();
        mTracker.setScreenName("Public Toilets");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Runs on every location change, not only the first, so the camera is moved back to the user
     * after each update, with a delay argument of 1000.
     */
    public void observeValueForKeyPath_ofObject_change_context(String keyPath, NSObject object, NSDictionary change, Object context) {
        locationFixed = true;
        performSelector(selector("showCurrentLocation"), 1000L);
    }

    public void showCurrentLocation() {
        // Reads the map's location when the delayed call runs, not the value in the change
        // dictionary.
        CLLocation myLocation = mapView.myLocation();
        GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(
                myLocation.coordinate().latitude(),
                myLocation.coordinate().longitude(), 16);
        mapView.camera(camera);
    }

    /**
     * Every settled camera move, including the recentring from showCurrentLocation, sends a new
     * toilet request for the visible area.
     */
    void mapView_idleAtCameraPosition(GMSMapView mapView, GMSCameraPosition position) {
        GlobalFunctions.print("mapView_idleAtCameraPosition: " + position);
        GMSVisibleRegion visibleRegion = mapView.projection().visibleRegion();
        GMSCoordinateBounds bounds = new GMSCoordinateBounds(visibleRegion);
        loadToilets(bounds.southWest(), bounds.northEast());
    }

    private void loadToilets(CLLocationCoordinate2D southWest, CLLocationCoordinate2D northEast) {
        // The query always sends zoom=14 and empty areaId and address, whatever the map's actual
        // zoom; the corners are appended as Java double text.
        String urlStr = AppSettings.instance().toiletMapUrl() + "/api/MapAPI/GetMapDetails?areaId=&swLat=" +
                southWest.latitude() + "&swLon=" + southWest.longitude() +
                "&neLat=" + northEast.latitude() + "&neLon=" + northEast.longitude() +
                "&zoom=14&address=";
        URL url = new URL(urlStr, (URL.URL_string) null);
        // The request is sent only when resume() is called; on error the handler does nothing, so
        // the earlier markers stay on the map.
        URLSession.shared().dataTaskWithURL_completionHandler(url, new Object() {
            void handle(Data data, URLResponse response, NSError error) {
                if (error == null) {
                    NSDictionary toiletsDic = (NSDictionary) JSONSerialization.jsonObject_with_options(data, JSONSerialization.ReadingOptions.mutableContainers);
                    // The JSON root is a dictionary whose "R" key holds the array of toilet
                    // entries.
                    NSArray toilets = (NSArray) toiletsDic.object_forKey("R");
                    showToilets(toilets);
                }
            }
        }).resume();
    }

    private void showToilets(NSArray toilets) {
        // Clearing first means the map only shows markers from the latest response.
        mapView.clear();
        UIImage icon = UIImage.imageNamed("Toilet-Icon.png");
        // Capped at 30 markers: with 45 entries only the first 30 are drawn, and with 10 all 10
        // are.
        for (int i = 0; i < toilets.count() && i < 30; ++i) {
            NSDictionary toilet = (NSDictionary) toilets.objectAtIndex(i);
            // LA is passed as the latitude and LO as the longitude; both must be numbers stored as
            // Double.
            CLLocationCoordinate2D coordinate = CLLocationCoordinate2D.CLLocationCoordinate2DMake((Double) toilet.object_forKey("LA"), (Double) toilet.object_forKey("LO"));
            GMSMarker marker = new GMSMarker();
            marker.icon(icon);
            marker.position(coordinate);
            marker.map(mapView);
        }
    }

    @Override
    public void viewDidAppear(boolean animated) {
        mapView.didAppear();
        // Location display is turned on only while no location has arrived yet.
        if (!locationFixed) {
            mapView.myLocationEnabled(true);
        }
    }

    @Override
    public void viewDidDisappear(boolean animated) {
        mapView.didDisappear();
    }

    @Override
    public void viewDidUnload() {
        mapView.didUnload();
    }

    /**
     * Either shows an alert pointing to the device settings, requests permission, or turns
     * location display on, depending on whether location services are on and on the current
     * permission status.
     */
    void checkLocationPermission() {
        if (CLLocationManager.locationServicesEnabled()) {
            // If permission was denied, OK (button 0) opens this app's settings page, where
            // permission can be granted.
            if (CLLocationManager.authorizationStatus() == CLAuthorizationStatus.denied) {
                new UIAlertView("Location service disabled",
                        "Please enable location service in your device settings",
                        new UIAlertViewDelegate() {

                            @Override
                            public void alertView_clickedButtonAt(UIAlertView alertView, int buttonIndex) {
                                if (0 == buttonIndex) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", AndroidContext.activity().getPackageName(), null));
                                    AndroidContext.activity().startActivity(intent);
                                }
                            }
                        }, "OK", "Cancel", null).show();
            } else if (CLLocationManager.authorizationStatus() == CLAuthorizationStatus.notDetermined) {
                // When the user has not yet been asked, the request's answer arrives later in
                // locationManager_didChangeAuthorization.
                GlobalFunctions.print("notDetermined");
                locationManager = new CLLocationManager();
                locationManager.delegate = this;
                locationManager.requestAlwaysAuthorization();
            } else {
                // Any other status turns location display on directly.
                GlobalFunctions.print("Determined");
                mapView.myLocationEnabled(true);
            }
        } else {
            // When location services are off, OK (button 0) opens the device's location settings.
            new UIAlertView("Location service disabled",
                    "Please enable location service in your device settings",
                    new UIAlertViewDelegate() {

                        @Override
                        public void alertView_clickedButtonAt(UIAlertView alertView, int buttonIndex) {
                            if (0 == buttonIndex) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                AndroidContext.activity().startActivity(intent);
                            }
                        }
                    }, "OK", "Cancel", null).show();
        }
    }

    @Override
    public void locationManager_didChangeAuthorization(CLLocationManager manager, CLAuthorizationStatus status) {
        // Only Always permission turns location display on; other answers leave it off.
        if (status == CLAuthorizationStatus.authorizedAlways) {
            mapView.myLocationEnabled(true);
        }
    }
}
