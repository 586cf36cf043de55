/*
 * Runs a fare-estimate screen: the user sets a pickup and a dropoff, by typing into two text
 * fields that show place suggestions in a table or, for pickup, from the map's own location, and
 * the screen shows a fixed-fare estimate and a route line. Each change to either point goes
 * through checkAndDrawLines, which redraws the markers and, once both points have a latitude away
 * from zero, calls estimateFixedFare. Replies from driverApi arrive as notifications registered in
 * viewDidLoad: a fare reply sets the label and asks for route points, and a route reply draws the
 * polyline and fits the camera to both points. A coordinate of 0,0 marks a point as unset, and
 * mode records which field a chosen suggestion fills.
 */
package com.belvidex;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.belvidex.getaddress.GoogleLocationHelper;
import com.belvidex.location.GMSCameraPosition;
import com.belvidex.location.GMSCameraUpdate;
import com.belvidex.location.GMSCoordinateBounds;
import com.belvidex.location.GMSMapViewDelegate;
import com.belvidex.location.GMSMarker;
import com.belvidex.location.GMSMutablePath;
import com.belvidex.location.GMSPolyline;
import com.belvidex.location.Location;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSKeyValueObservingOption;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSRange;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIActivityIndicatorViewStyle;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UITableView;
import com.obbebex.uikit.UITableViewCell;
import com.obbebex.uikit.UITableViewDataSource;
import com.obbebex.uikit.UITableViewDelegate;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UITextFieldDelegate;
import com.obbebex.uikit.UIViewController;

import java.util.ArrayList;
import java.util.List;

public class FareEstimatorViewController extends UIViewController implements GMSMapViewDelegate, UITextFieldDelegate, UITableViewDataSource,
    UITableViewDelegate {

  /**
   * Spinner centred on the view; viewDidLoad and estimateFixedFare start it, and the
   * reverse-geocode and fare reply handlers stop it.
   */
  UIActivityIndicatorView indicatorView;
  UILabel pickupCross;
  UILabel dropoffCross;
  UITableView suburbTable;
  GoogleLocationHelper googleLocationHelper;
  /**
   * pickupAddrText, suburbText, suburbTable, estimateLabel, gmapView and centerMarker are not
   * created in this class, so they must be set before viewDidLoad runs, since it calls methods on
   * each of them.
   */
  UITextField pickupAddrText;
  UITextField suburbText;
  UILabel estimateLabel;
  /**
   * A latitude within 0.1 of zero counts as unset, both in checkAndDrawLines and in the pickup
   * selection callback.
   */
  Location dropOffLocation;
  Location puLocation;
  GMSPolyline polyline;
  GMSMapView gmapView;
  GMSMarker dropOffMarker;
  GMSMarker puMarker;
  DriverApi driverApi;
  static final int MARKER_STATE_NONE = 0;
  static final int MARKER_STATE_PICKUP = 1;
  static final int MARKER_STATE_DROPOFF = 2;
  /**
   * Decides which field a chosen suggestion fills: DESTINATION fills the dropoff, any other value
   * fills the pickup.
   */
  GoogleLocationHelper.AddressType mode = GoogleLocationHelper.AddressType.UNSPECIFIED;
  int markerState = MARKER_STATE_NONE;
  /**
   * Rows of suburbTable; search callbacks replace it whole, and a selection or a cross tap resets
   * it to empty.
   */
  List<AutocompletePrediction> places = new ArrayList<>();

  static final String PICKUP = "PICKUP";
  static final String DROPOFF = "DROPOFF";
  /**
   * geocodeFailed puts previousLatitude and previousLongitude back into the location that
   * previousMode names, PICKUP or DROPOFF, then sets it back to null.
   */
  String previousMode = null;
  double previousLatitude;
  double previousLongitude;

  /**
   * Passed to the prediction text getters so the matched part of each suggestion is shown in bold.
   */
  private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
  Tracker mTracker;
  UIButton centerMarker;

  @Override
  public void viewDidLoad() {
    title("Fare Estimator");

    //google analytic
    AppDelegate appDelegate = AppDelegate.instance();
    // Reports a screen view to the app's default analytics tracker.
    Tracker tracker = appDelegate.getDefaultTracker();
    tracker.setScreenName("FareEstimator");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());

    // Default pickup used until a device location or a chosen suggestion replaces it; the camera
    // starts here.
    puLocation = new Location();
    puLocation.latitude(-37.8135986328125);
    puLocation.longitude(144.96310424804688);
    puLocation.address("Melbourne, VIC 3000");

    pickupCross = new UILabel();
    pickupCross.hidden(true);
    CGRect dim = UIScreen.getBounds();
    // x is width minus 20 minus 10, which puts the 20-wide cross 10 from the right edge; a width
    // of 360 gives x 330.
    pickupCross.frame(new CGRect(dim.width() - 20d - 10d, 79.0, 20.0, 20.0));
    pickupCross.text("\u2715");
    view().addSubView(pickupCross);

    // Tapping the cross clears the pickup field and gives it focus so the user can type a new
    // pickup at once.
    pickupCross.widget.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pickupAddrText.text("");
        pickupAddrText.becomeFirstResponder();
        // Clearing the pickup empties suggestions, removes the route and marker and resets the estimate. It
        // also sets the pickup to 0,0 so checkAndDrawLines treats it as unset.
        places = new ArrayList<>();
        suburbTable.reloadData();
        removePolyline();
        estimateLabel.text("Fare Estimate:");
        if (puMarker != null) puMarker.map(null);
        puLocation.latitude(0.0);
        puLocation.longitude(0.0);
      }
    });

    // Aligns the cross vertically with the pickup field, whatever y the frame above gave it.
    pickupCross._bindToVerticalCenter(pickupAddrText);

    dropoffCross = new UILabel();
    dropoffCross.hidden(true);
    // Same layout as the pickup cross, placed for the dropoff field.
    dropoffCross.frame(new CGRect(dim.width() - 20d - 10d, 132.0, 20.0, 20.0));
    dropoffCross.text("\u2715");
    view().addSubView(dropoffCross);
    // Mirrors the pickup cross: clears dropoff text, suggestions, route and marker, resets the
    // label, and zeroes dropOffLocation so no fare is asked for until a new destination is set.
    dropoffCross.widget.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        suburbText.text("");
        suburbText.becomeFirstResponder();
        places = new ArrayList<>();
        suburbTable.reloadData();
        removePolyline();
        estimateLabel.text("Fare Estimate:");
        if (dropOffMarker != null) dropOffMarker.map(null);
        dropOffLocation.latitude(0.0);
        dropOffLocation.longitude(0.0);
      }
    });

    dropoffCross._bindToVerticalCenter(suburbText);

    googleLocationHelper = new GoogleLocationHelper();

    pickupAddrText.text(puLocation.address());
    gmapView.delegate = this;
    // Zoom 16 keeps the view at street level around the default pickup.
    GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(puLocation.latitude(), puLocation.longitude(), 16);
    gmapView.camera(camera);

    // Created before any handler can read it, so the cross tap and checkAndDrawLines always find a
    // dropoff object.
    dropOffLocation = new Location();
    // Key-value observing on the map's myLocation; each change reaches observeValueForKeyPath,
    // which then sets the pickup from the device location.
    gmapView.addObserver_forKeyPath_options_context(this, "myLocation", NSKeyValueObservingOption.New, null);

    centerMarker.hidden(true);
    suburbText.delegate = this;
    pickupAddrText.delegate = this;
    estimateLabel.text("Fare Estimate:");

    // Shared DriverApi instance; each request made through it is answered by one of the
    // notifications observed below.
    this.driverApi = DriverApiImpl.Companion.instance();

    // Each observer ties a DriverApi notification name to a handler method here by its selector
    // string; viewWillUnload removes all of them at once.
    NotificationCenter.Default()
        .addObserver(this, selector("handleFareFixedSuccess(_:)"), DriverApi.Companion.getFARE_FIXED_SUCCESS());
    NotificationCenter.Default()
        .addObserver(this, selector("handleFareFixedFailed(_:)"), DriverApi.Companion.getFARE_FIXED_FAILED());
    NotificationCenter.Default()
        .addObserver(this, selector("handleGoogleApiSuccess(_:)"), DriverApi.Companion.getGOOGLE_DIRECTION_API_SUCCESS());
    NotificationCenter.Default()
        .addObserver(this, selector("handleGoogleApiFailed(_:)"), DriverApi.Companion.getGOOGLE_DIRECTION_API_FAILED());
    NotificationCenter.Default()
        .addObserver(this, selector("handleReverseGeocodeSuccess(_:)"), DriverApi.Companion.getREVERSE_GEOCODE_SUCCESS());
    NotificationCenter.Default()
        .addObserver(this, selector("handleReverseGeocodeFailed(_:)"), DriverApi.Companion.getREVERSE_GEOCODE_FAILED());
    NotificationCenter.Default()
        .addObserver(this, selector("keyboardDidHide(_:)"), Notification.Name.UIKeyboardDidHide);

    //Google Analytics
    mTracker = AppDelegate.instance().getDefaultTracker();
    mTracker.setScreenName("Fare Estimator");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    // Activity indicator
    indicatorView = new UIActivityIndicatorView();
    indicatorView.setStyle(UIActivityIndicatorViewStyle.gray);
    indicatorView.frame(UIKitConstants.CGRectMake(0.0, 0.0, 20.0, 20.0));
    indicatorView.startAnimating();
    view().addSubView(indicatorView);
    indicatorView._bindToCenter(view());
  }

  /**
   * an event that is triggered when the keyboard is dismissed
   *
   * @param req the notification containing keyboard information
   */
  protected void keyboardDidHide(Notification req) {
    // Each keyboard dismissal closes the suggestions; only the dropoff field is told to resign
    // focus.
    hideSuburbTable();
    suburbText.resignFirstResponder();
  }

  @Override
  public void viewWillUnload() {
    NotificationCenter.Default().removeObserver(this);
  }

  @Override
  public void viewDidAppear(boolean animated) {
    // Enabling my-location lets the map report a device location, which the myLocation observer
    // turns into the pickup.
    gmapView.didAppear();
    gmapView.myLocationEnabled(true);
  }

  public void observeValueForKeyPath_ofObject_change_context(String keyPath, NSObject object, NSDictionary change, Object context) {
    // keyPath and change are ignored; every notification schedules showCurrentLocation with a 1000
    // delay argument, which reads the location from gmapView when it runs.
    performSelector(selector("showCurrentLocation"), 1000L);
  }

  public void showCurrentLocation() {
    locationReturnedWithLocation(gmapView.myLocation());
  }

  public void tapOnPickupMarker(){
    // Calls the marker-tap delegate method directly as though the pickup marker were tapped; that
    // method only returns true.
    mapView_didTapMarker(gmapView,puMarker);
  }

  /**
   * Centers the map on the given location and uses it as the pickup.
   */
  public void locationReturnedWithLocation(CLLocation location) {
    // The device location becomes the pickup at once, before the reverse geocode reply replaces it
    // with the matched address's coordinates.
    puLocation.latitude(location.coordinate().latitude());
    puLocation.longitude(location.coordinate().longitude());

    GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(location.coordinate().latitude(), location.coordinate().longitude(), 16);
    // The reply arrives later in handleReverseGeocodeSuccess or handleReverseGeocodeFailed.
    callReverseGeocoderWithCoordinate(location.coordinate());
    gmapView.camera(camera);

    // Later suggestion picks fill the pickup field until the user focuses the dropoff.
    mode = GoogleLocationHelper.AddressType.PICKUP;
    checkAndDrawLines();
    // Scheduled with a 500 delay argument, and scheduleToTapOnPickupMarker then runs the tap on
    // the main thread.
    performSelector(selector("scheduleToTapOnPickupMarker"), 500L);
  }

  public void scheduleToTapOnPickupMarker(){
    // Does not wait, so the caller returns before tapOnPickupMarker runs.
    this.performSelector_onMainThread_with_waitUntilDone(selector("tapOnPickupMarker"), null, false);
  }

  void handleReverseGeocodeSuccess(Notification req) {
    // Expects a dictionary with Status and Result; Result holds AddressDbId, GeoPoint, Number,
    // Street, Designation and Suburb.
    indicatorView.stopAnimating();

    NSDictionary result = (NSDictionary) req.object();
    // A reply with no object only stops the spinner: no alert, and the pickup is left as it was.
    if (result == null) {
      return;
    }

    NSDictionary info = (NSDictionary) result.object_forKey("Result");
    String status = (String) result.object_forKey("Status");

    // Status is compared ignoring case, so "ok" passes as well as "OK".
    if ("OK".equalsIgnoreCase(status) && info != null) {

      // A reply with an address id is accepted, so a move to another address replaces the pickup;
      // a reply without one falls through to geocodeFailed.
      if (info.object_forKey("AddressDbId") != null) {
        NSDictionary coordinateDict = (NSDictionary) info.object_forKey("GeoPoint");

        String streetNumber = (String) info.object_forKey("Number");
        NSDictionary street = (NSDictionary) info.object_forKey("Street");
        NSDictionary suburb = (NSDictionary) info.object_forKey("Suburb");
        NSDictionary designation = (NSDictionary) info.object_forKey("Designation");

        // Builds "number street designation, suburb": Number "5", Street "Collins", Designation
        // "St" and Suburb "Melbourne" give "5 Collins St, Melbourne".
        NSString newString = new NSString(streetNumber + " " + street.object_forKey("Name") + " " + designation.object_forKey("Name") + ", " + suburb.object_forKey("Name"), null);

        puLocation.latitude((double) coordinateDict.object_forKey("Latitude"));
        puLocation.longitude((double) coordinateDict.object_forKey("Longitude"));

        // The marker is created the first time and moved to each new pickup; checkAndDrawLines
        // below redraws it there.
        if (puMarker == null) {
          puMarker = new GMSMarker();
          puMarker.icon(UIImage.imageNamed("map_pin_user.png"));
        }
        puMarker.position(CLLocationCoordinate2D.CLLocationCoordinate2DMake(puLocation.latitude(), puLocation.longitude()));

        // The field text is set on the main thread through the nstext(_:) selector, without
        // waiting for it.
        pickupAddrText.performSelector_onMainThread_with_waitUntilDone(selector("nstext(_:)"), newString, false);
        checkAndDrawLines();

        return;
      }
    }
    geocodeFailed();
  }

  /**
   * event triggered when reverse geocoding fails.
   *
   * @param req notification containing error information
   */
  void handleReverseGeocodeFailed(Notification req) {
    indicatorView.stopAnimating();
    NSError error = (NSError) req.object();
    //check for error
    if (error.getCode() == -1006) {
      NSDictionary info = error.userInfo();
      UIAlertView alert = new UIAlertView((String) info.object_forKey("title"), (String) info.object_forKey("message"), null, "OK", null);
      alert.show();
      return;
    } else {
      geocodeFailed();
    }
  }

  void geocodeFailed() {
    // Restores the saved point and puts its marker back on the map; when previousMode is null
    // neither point changes and only the alert shows.
    if (previousMode != null && previousMode.equals(PICKUP)) {
      puLocation.latitude(previousLatitude);
      puLocation.longitude(previousLongitude);
      puMarker.map(gmapView);
    } else if (previousMode != null && previousMode.equals(DROPOFF)) {
      dropOffLocation.latitude(previousLatitude);
      dropOffLocation.longitude(previousLongitude);
      dropOffMarker.map(gmapView);
    }
    // The same alert shows whether or not a point was restored.
    UIAlertView alert = new UIAlertView("Please Check", "Please select valid map location", null, "OK", null);
    alert.show();
    // Clearing it means a later failure restores nothing until previousMode is set again.
    previousMode = null;
  }

  public void callReverseGeocoderWithCoordinate(CLLocationCoordinate2D coordinate) {
    driverApi.reverseGeocode(coordinate.latitude(), coordinate.longitude());
  }

  /**
   * Synchronized, and on a background thread it only re-posts itself to the main thread and
   * returns, so map changes below run on the main thread.
   */
  public synchronized void checkAndDrawLines() {

    if (!com.obbebex.foundation.Thread.isMainThread()) {
      // Posted without waiting, so a background caller returns before the markers are redrawn.
      this.performSelector_onMainThread_with_waitUntilDone(new Selector("checkAndDrawLines"), null, false);
      return;
    }

    // The old route goes on every call; a new one appears only when a route reply arrives after
    // the fare reply.
    removePolyline();

    // Detaching and re-attaching puts each existing marker back on gmapView, so a marker detached
    // earlier shows again here.
    if (puMarker != null) {
      puMarker.map(null);
      puMarker.map(gmapView);
    }
    if (dropOffMarker != null) {
      dropOffMarker.map(null);
      dropOffMarker.map(gmapView);
    }
    // Only latitudes are tested: pickup -37.81 with dropoff 0.0 requests nothing, while -37.81
    // with -37.90 requests a fare.
    if (Math.abs(puLocation.latitude()) > 0.1 && Math.abs(dropOffLocation.latitude()) > 0.1) {
      estimateFixedFare();
    }
  }

  public void estimateFixedFare() {
    // Values come before their keys in each pair; departureTime is the current time in
    // milliseconds since the epoch, as a string.
    NSMutableDictionary fareDict = NSDictionary.dictionaryWithObjectsAndKeys(puLocation.latitude(),
        "pickupLatitude",
        puLocation.longitude(),
        "pickupLongitude",
        dropOffLocation.latitude(),
        "dropoffLatitude",
        dropOffLocation.longitude(),
        "dropoffLongitude",
        String.valueOf(System.currentTimeMillis()),
        "departureTime"
    );

    // Stopped by handleFareFixedSuccess or handleFareFixedFailed.
    indicatorView.startAnimating();
    driverApi.estimateFixedFare(fareDict);
  }

  public void removePolyline(){
    // Detaches the route from the map but keeps the polyline object in the field.
    if(polyline != null) polyline.map(null);
  }
  @Override
  public void viewDidDisappear(boolean animated) {
    // Map lifecycle calls are forwarded so the map view follows the screen's own appear, disappear
    // and unload events.
    gmapView.didDisappear();
  }

  @Override
  public void viewDidUnload() {
    gmapView.didUnload();
  }

  /**
   * Set true on the first textFieldShouldBeginEditing; nothing here sets it back to false.
   */
  boolean searchReady = false;

  @Override
  public boolean shouldChangeTextInRange(UITextField tf, NSRange range, NSString string) {
    // Once any field has started editing, each edit shows the suggestion table again.
    if (searchReady) {
      showSearchResult();
    }
    if (tf == suburbText) {
      // tf.text() already holds this edit, since the method runs after the change.
      dropoffCross.hidden(tf.text().length() == 0);
      // Each result list replaces places whole and reloads the table.
      googleLocationHelper.search(tf.text(), GoogleLocationHelper.AddressType.DESTINATION, new GoogleLocationHelper.Listener() {
        @Override
        public void onResult(List<AutocompletePrediction> placeList) {
          places = placeList;
          suburbTable.reloadData();
        }
      });
    } else if (tf == pickupAddrText) {
      pickupCross.hidden(tf.text().length() == 0);
      // Pickup suggestions are only requested once the text has more than 3 characters.
      // Destination suggestions are requested on every keystroke.
      if (tf.text().length() > 3) {
        googleLocationHelper.search(tf.text(), GoogleLocationHelper.AddressType.PICKUP, new GoogleLocationHelper.Listener() {
          @Override
          public void onResult(List<AutocompletePrediction> placeList) {
            places = placeList;
            suburbTable.reloadData();
          }
        });
      }
    }
    // Returning true lets every edit through unchanged.
    return true;
  }

  @Override
  public boolean textFieldShouldBeginEditing(UITextField tf) {
    // The table is hidden when editing begins and shows again on the first edit.
    searchReady = true;
    hideSuburbTable();
    // Focusing a field sets mode and shows only that field's cross, and only when the field
    // already has text.
    if (tf == suburbText) {
      mode = GoogleLocationHelper.AddressType.DESTINATION;
      pickupCross.hidden(true);
      dropoffCross.hidden(suburbText.text().length() == 0);
    } else if (tf == pickupAddrText) {
      mode = GoogleLocationHelper.AddressType.PICKUP;
      dropoffCross.hidden(true);
      pickupCross.hidden(pickupAddrText.text().length() == 0);
    }
    return true;
  }

  @Override
  public boolean textFieldShouldReturn(UITextField tf) {
    // Return in either field closes the suggestions and lets the default return handling go ahead.
    if (tf == suburbText) {
      hideSuburbTable();
    } else if (tf == pickupAddrText) {
      hideSuburbTable();
    }
    return true;
  }

  @Override
  public int tableView_tableView_numberOfRowsInSection(UITableView view, int section) {
    // A null list counts as no rows.
    return places != null ? places.size() : 0;
  }

  @Override
  public UITableViewCell tableView_tableView_cellForRowAtIndexPath(UITableView view, NSIndexPath at) {
    // Requires the table to return a SuburbCell for the suburbCell identifier, since the result is
    // cast to it.
    SuburbCell cell = (SuburbCell) view.dequeueReusableCellWithIdentifier("suburbCell");
    AutocompletePrediction e = places.get(at.row());
    ((TextView) cell.suburbText.widget).setText(e.getPrimaryText(STYLE_BOLD));
    ((TextView) cell.addressText.widget).setText(e.getSecondaryText(STYLE_BOLD));
    return cell;
  }

  public void didSelectRowAtIndexPath_tableView_indexPath(UITableView view, NSIndexPath at) {
    AutocompletePrediction e = places.get(at.row());
    // The label starts from the prediction's primary text.
    String sublabel = e.getPrimaryText(STYLE_BOLD).toString();

    // For a street address the first part of the secondary text is added: "12 High St" with "Kew
    // VIC, Australia" becomes "12 High St, Kew VIC".
    if (e.getPlaceTypes().contains(Place.Type.STREET_ADDRESS)) {
      sublabel += ", " + e.getSecondaryText(STYLE_BOLD).toString().split(",")[0];
    }

    if (mode == GoogleLocationHelper.AddressType.DESTINATION) {
      ((TextView) suburbText.widget).setText(sublabel);
      dropoffCross.hidden(true);

      // Coordinates come from an asynchronous place-details lookup; the dropoff only changes when
      // its callback runs.
      googleLocationHelper.getPlaceDetails(e.getPlaceId(), new GoogleLocationHelper.OnLatLngListener() {
        @Override public void onResult(LatLng place) {
          dropOffLocation.latitude(place.latitude);
          dropOffLocation.longitude(place.longitude);
          if (dropOffMarker == null) {
            dropOffMarker = new GMSMarker();
            dropOffMarker.icon(UIImage.imageNamed("map_pin_destination.png"));
          }
          dropOffMarker.position(CLLocationCoordinate2D.CLLocationCoordinate2DMake(dropOffLocation.latitude(), dropOffLocation.longitude()));
          // The snippet uses dropOffLocation's address, which this callback does not change.
          dropOffMarker.snippet(dropOffLocation.address());
          checkAndDrawLines();
        }
      });

      hideSuburbTable();
    } else {
      ((TextView) pickupAddrText.widget).setText(sublabel);
      pickupCross.hidden(true);

      // Same flow as the dropoff branch, filling puLocation and the user pin instead.
      googleLocationHelper.getPlaceDetails(e.getPlaceId(), new GoogleLocationHelper.OnLatLngListener() {
        @Override public void onResult(LatLng place) {
          puLocation.latitude(place.latitude);
          puLocation.longitude(place.longitude);
          if (puMarker == null) {
            puMarker = new GMSMarker();
            puMarker.icon(UIImage.imageNamed("map_pin_user.png"));
          }
          puMarker.position(CLLocationCoordinate2D.CLLocationCoordinate2DMake(puLocation.latitude(), puLocation.longitude()));
          puMarker.snippet(puLocation.address());
          checkAndDrawLines();

          // With no dropoff set yet, the camera moves out to zoom 2 around the pickup and focus
          // goes to the dropoff field, so the next pick fills the destination.
          if (Math.abs(dropOffLocation.latitude()) <= 0.1) {
            GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(puLocation.latitude(), puLocation.longitude(), 2);
            gmapView.moveCamera(GMSCameraUpdate.setCamera(camera));
            suburbText.becomeFirstResponder();
            mode = GoogleLocationHelper.AddressType.DESTINATION;
          }
        }
      });
    }
    // Suggestions are cleared at once, before either place-details callback has run.
    places = new ArrayList<>();
    suburbTable.reloadData();
  }

  public boolean mapView_didTapMarker(GMSMapView mapView, GMSMarker marker) {
    // Returns true and does nothing else, whether the tap comes from the map or from
    // tapOnPickupMarker.
    return true;
  }

  public void mapView_didTapAtCoordinate(GMSMapView mapView, CLLocationCoordinate2D coordinate) {
  }

  public void mapView_idleAtCameraPosition(GMSMapView mapView, GMSCameraPosition camera, GMSMarker marker) {
    // Only logs the marker passed in.
    GlobalFunctions.print("marker: " + marker);
  }

  public void handleMyLocationBtnPressed(NSObject obj) {

  }

  //when user clicks a suburb
  public void selectSuburbLocation(CLLocationCoordinate2D coordinate) {
    // Moves only the dropoff marker; dropOffLocation keeps its coordinates, and those are what
    // checkAndDrawLines tests and estimateFixedFare sends.
    dropOffMarker.position(coordinate);
    checkAndDrawLines();
  }

  //handler for when a fare fixed succeeds
  public void handleFareFixedSuccess(Notification notif) {
    // A reply with no object only stops the spinner.
    indicatorView.stopAnimating();
    NSDictionary res = (NSDictionary) notif.object();
    if (res == null) {
      return;
    }
    // The amount is read from Result, Fare, Sedan, FixedFareBreakdown, TotalAmount, in that order.
    NSDictionary result = (NSDictionary) res.object_forKey("Result");
    NSDictionary fare = (NSDictionary) result.object_forKey("Fare");
    NSDictionary sedan = (NSDictionary) fare.object_forKey("Sedan");
    NSDictionary fixedFareBreakDown = (NSDictionary) sedan.object_forKey("FixedFareBreakdown");
    // Integer division by 100 drops the remainder: 2345 shows as "Fare Estimate: $23".
    int totalAmt = ((int) fixedFareBreakDown.object_forKey("TotalAmount")) / 100;
    estimateLabel.text("Fare Estimate: $" + totalAmt);
    try {
      // The route is requested only after a fare arrives; any exception from this call is caught
      // and ignored, and the estimate stays shown.
      driverApi.getRoutePointsFromLocationA_toLocationB(puLocation, dropOffLocation);
    } catch (Exception e) {

    }
  }

  public void handleFareFixedFailed(Notification req) {
    // Alert title and message come from the error's userInfo.
    indicatorView.stopAnimating();
    NSError error = (NSError) req.object();
    NSDictionary info = error.userInfo();
    UIAlertView alert = new UIAlertView((String) info.object_forKey("title"), (String) info.object_forKey("message"), null, "OK", null);
    alert.show();
  }

  public void handleFareEtaFailed(Notification req) {
    // Same handling as handleFareFixedFailed: stop the spinner and show the error's userInfo title
    // and message.
    indicatorView.stopAnimating();
    NSError error = (NSError) req.object();
    NSDictionary info = error.userInfo();
    UIAlertView alert = new UIAlertView((String) info.object_forKey("title"), (String) info.object_forKey("message"), null, "OK", null);
    alert.show();
  }

  /**
   * @param req {@link NSArray&lt;NSDictionary&lt;Double&gt;&gt;} is an array of {@code NSDictionary}, which 
   *            contains two keys. 'lat' for latitude and 'lng' for longitude. Both corresponding value is {@code Double}
   *            
   */
  public void handleGoogleApiSuccess(Notification req) {
    // Each array element is a dictionary with lat and lng doubles, added to the path in array
    // order.
    NSArray array = (NSArray) req.object();
    // An empty array leaves the map unchanged.
    if (array.count() > 0) {
      GMSMutablePath path = GMSMutablePath.path();
      for (int i = 0; i < array.count(); i++) {
        NSDictionary coordinates = (NSDictionary) array.objectAtIndex(i);
        path.addLatLng((double) coordinates.object_forKey("lat"), (double) coordinates.object_forKey("lng"));
      }
      // A reply can follow another with no redraw between, so the line drawn before goes first.
      removePolyline();
      polyline = GMSPolyline.polylineWithPath(path);
      // Width scales with screen density: a scale of 3 gives a stroke of 6.
      polyline.strokeWidth = UIScreen.mainScreen().scale * 2.0;
      polyline.strokeColor(new UIColor(Color.parseColor("#F58200")));
      polyline.map(gmapView);

      // The camera fits the box spanned by the pickup and the dropoff points, not every point of
      // the route.
      GMSCoordinateBounds bounds = GMSCoordinateBounds.initWithCoordinate_coordinate(
          CLLocationCoordinate2D.CLLocationCoordinate2DMake(puLocation.latitude(), puLocation.longitude()),
          CLLocationCoordinate2D.CLLocationCoordinate2DMake(dropOffLocation.latitude(), dropOffLocation.longitude()));
      //fit my locations in screen
      gmapView.moveCamera(GMSCameraUpdate.fitBounds(bounds));
    }
  }

  public void handleGoogleApiFailed(Notification req) {
    // A failed route request is only logged; the fare label keeps its value.
    NSError error = (NSError) req.object();
    GlobalFunctions.print("Error: " + error);
  }

  public void showSearchResult() {
    // Shows the suggestion table; its rows come from places.
    suburbTable.hidden(false);
  }

  public void hideSuburbTable() {
    suburbTable.hidden(true);
  }
}
