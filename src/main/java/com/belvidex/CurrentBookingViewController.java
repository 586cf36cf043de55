/*
 * Shows the driver's current booking as a map with car and passenger markers under a details panel
 * that a bar button toggles, and keeps both up to date. viewDidLoad builds the map, markers and
 * panel from AppDelegate's activeBooking, then fills the panel through loadCurrentBooking and
 * setDriverNotes. While the screen is showing, notifications drive updates. A new active booking
 * runs processActiveBooking in the background, which refreshes the notes, moves the passenger
 * marker and calls drawRoute, with calcRoute trimming the cached route. Location fixes move and
 * rotate the car marker, and losing the booking raises an alert that leads to past trips. For
 * parcel bookings the panel also holds proof-of-delivery photo slots, which takePictureSuccess
 * fills after cameraBtnPressed.
 */
package com.belvidex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.belvidex.PastTripsDetailViewController.Thumbnail;
import com.belvidex.facade.DriverApi;
import com.belvidex.facade.GoogleUtils;
import com.belvidex.facade.impl.DriverApiImpl;
import com.belvidex.location.GMSCameraPosition;
import com.belvidex.location.GMSCameraUpdate;
import com.belvidex.location.GMSCoordinateBounds;
import com.belvidex.location.GMSMapViewDelegate;
import com.belvidex.location.GMSMarker;
import com.belvidex.location.GMSMutablePath;
import com.belvidex.location.GMSPolyline;
import com.belvidex.poa.ProofOfAgeDelegate;
import com.belvidex.poa.ProofOfAgeViewController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.Date;
import com.obbebex.foundation.DateFormatter;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTimeZone;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UIBarButtonItem;
import com.obbebex.uikit.UIControlEvents;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImagePickerController;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIStoryboardSegue;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Acts as its own alert delegate, so the booking-completed alert reports back to
 * alertView_clickedButtonAt, and as the map delegate, so user gestures reach mapView_willMove.
 */
public class CurrentBookingViewController extends UIViewController implements UIAlertViewDelegate, GMSMapViewDelegate {

    Tracker mTracker;

    UIBarButtonItem buttonItem;
    /**
     * The button title names what a press will show next. "Map" means the panel is visible, so a
     * press hides it and relabels the button "Details"; the other branch does the reverse.
     */
    void handleRightBtnPressed(NSObject sender) {
        GlobalFunctions.print("handleRightBtnPressed");
        if(buttonItem.title().equals("Map")) {
            buttonItem.title("Details");
            activeBookingDetails.hidden(true);
        }
        else {
            buttonItem.title("Map");
            activeBookingDetails.hidden(false);
        }
    }

    /**
     * Overlay holding the booking fields, notes, proof-of-age section and photo views; it is
     * created in viewDidLoad, so every handler that touches it depends on that having run.
     */
    ActiveBookingDetails activeBookingDetails;

    @Override
    public void viewDidLoad() {
        // Starts as "Map" because the panel is added visible further down; handleRightBtnPressed
        // relies on the title and the panel's visibility staying in step.
        buttonItem = new UIBarButtonItem();
        buttonItem.initWithTitle("Map");
        buttonItem.addTarget_action_for(this, selector("handleRightBtnPressed(_:)"), UIControlEvents.touchUpInside);
        navigationItem.setRightBarButtonItem(buttonItem);

        title("Current Booking");

        Tracker defaultTracker = AppDelegate.instance().getDefaultTracker();
        defaultTracker.setScreenName("CurrentBooking");
        defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());

        driverApi = DriverApiImpl.Companion.instance();
        // Unlike the three observers added in viewWillAppear, this one is not removed in
        // viewWillDisappear, so it keeps receiving photo results while another screen is in front;
        // viewDidUnload removes it.
        NotificationCenter.Default().addObserver(this, selector("takePictureSuccess(_:)"), UIImagePickerController.TAKE_PICTURE_SUCCESS);

        // Fallback start position, used only when AppDelegate has no current location yet.
        CLLocation currentLocation = CLLocation.initWithLatitude_longitude(-37.8135986328125, 144.96310424804688);
        if(AppDelegate.instance().currentLocation != null) {
            currentLocation = AppDelegate.instance().currentLocation;
        }
        // headingLocation is the reference point that handleCurrentLocation measures movement and
        // bearing from.
        headingLocation = currentLocation;
        GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(
                currentLocation.coordinate().latitude(),
                currentLocation.coordinate().longitude(), 16);
        mapView.camera(camera);
        mapView.settings().setMyLocationButtonEnabled(true);

        mapView.delegate = this;
        currentLocationMarker = new GMSMarker();
        currentLocationMarker.icon(UIImage.imageNamed("car.png"));
        currentLocationMarker.position(currentLocation.coordinate());
        currentLocationMarker.map(mapView);

        // Both keys must be present, both values must be Double (given the casts) and both must be
        // non-zero before the pin goes on the map; a marker created here but left off the map is
        // reused later by processActiveBooking.
        if((AppDelegate.instance().activeBooking.object_forKey("PassengerLatitude") != null) && (AppDelegate.instance().activeBooking.object_forKey("PassengerLongitude") != null)) {
            passengerMarker = new GMSMarker();
            passengerMarker.icon(UIImage.imageNamed("map_pin_user.png"));
            double passengerLatitude = (double)AppDelegate.instance().activeBooking.object_forKey("PassengerLatitude");
            double passengerLongitude = (double)AppDelegate.instance().activeBooking.object_forKey("PassengerLongitude");
            if((passengerLatitude != 0) && (passengerLongitude != 0)) {
                passengerMarker.position(CLLocationCoordinate2D.CLLocationCoordinate2DMake(passengerLatitude, passengerLongitude));
                passengerMarker.map(mapView);
            }
        }

        // Hands the booking already held by AppDelegate to observers of the got-active-booking
        // notification as its object.
        NotificationCenter.Default().postNotification(DriverApi.Companion.getGOT_ACTIVE_BOOKING_NOTIFICATION(), AppDelegate.instance().activeBooking, null);

        mTracker = AppDelegate.instance().getDefaultTracker();
        mTracker.setScreenName("Current Booking");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        activeBookingDetails = new ActiveBookingDetails();
        view().addSubView(activeBookingDetails);
        activeBookingDetails._bindToTop(view(), -UIScreen.mainScreen().statusBarHeight -40);
        activeBookingDetails._bindToLeft(view(), 0);
        activeBookingDetails._bindToBottom(view(), 0);
        activeBookingDetails._bindToRight(view(), 0);

        booking = AppDelegate.instance().activeBooking;

        // The photo container starts hidden and is shown only for a parcel booking without an ID
        // check; an ID-check booking shows the proof-of-age section instead, so the two never
        // appear together.
        activeBookingDetails.podContainer.setVisibility(View.GONE);
        if(booking != null && Boolean.TRUE.equals(booking.object_forKey("DeliveryRequiresIdCheck"))) {
            Button verifyButton = activeBookingDetails.proofOfAge.findViewById(R.id.verifyBtn);
            verifyButton.setOnClickListener(v -> {
                Log.i("XXXXX", "verifyButton.clicked");
                displayProofOfAge();
            });
            activeBookingDetails.proofOfAge.setVisibility(View.VISIBLE);
        }
        else {
            activeBookingDetails.proofOfAge.setVisibility(View.GONE);
            if(booking != null && Boolean.TRUE.equals(booking.object_forKey("IsParcelBooking"))) {
                // A missing photo list is treated as empty, which yields three placeholder slots
                // and leaves the camera enabled.
                NSArray<String> deliveryPhotos = (NSArray<String>)booking.object_forKey("DeliveryPhotosUrls");
                if(deliveryPhotos == null) {
                    deliveryPhotos = new NSMutableArray<>();
                }
                setupThumbnails(deliveryPhotos);
                activeBookingDetails.cameraButton.setOnClickListener(v -> cameraBtnPressed());
                activeBookingDetails.podContainer.setVisibility(View.VISIBLE);
            }
        }

        // loadCurrentBooking reads fields from booking without a null check, so an active booking
        // must exist by this point.
        loadCurrentBooking(booking);

        // Tapping the notes, including a truncated READ MORE version, opens the full notes through
        // the currentBookingToNotes segue, and prepareForSegue fills that screen from driverNotes.
        activeBookingDetails.driverNotes.setOnClickListener(v -> {
            Log.i("ZZZZZ", "setOnClickListener");
            performSegue_withIdentifier_sender("currentBookingToNotes", this);
        });
    }

    /**
     * Pushes the proof-of-age screen for this booking. Both delegate outcomes, verified or not,
     * end with this controller dismissing itself, so the result is not kept here.
     */
    void displayProofOfAge() {
        ProofOfAgeViewController viewController = new ProofOfAgeViewController();
        viewController.delegate = new ProofOfAgeDelegate() {
            @Override public void success() {
                CurrentBookingViewController.this.dismiss_animated_completion(true, null);
            }
            @Override public void unableToVerify() {
                CurrentBookingViewController.this.dismiss_animated_completion(true, null);
            }
        };
        viewController.booking = booking;
        viewController.view(new UIView());
        navigationController.pushViewController_animated(viewController, true);
    }

    @Override
    protected void prepareForSegue(UIStoryboardSegue segue, NSObject sender) {
        super.prepareForSegue(segue, sender);
        // Every segue destination is cast to DriverNotes; the only segue this class triggers is
        // currentBookingToNotes, and a destination of any other type would throw
        // ClassCastException.
        DriverNotes vc = (DriverNotes)segue.getDestinationViewController();
        vc.driverNotes = driverNotes;
    }

    /**
     * The three observers below are paired with removals in viewWillDisappear, so booking and
     * location updates are handled only while this screen is showing.
     */
    @Override public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);
        NotificationCenter.Default().addObserver(this, selector("handleLostActiveBooking(_:)"), DriverApi.Companion.getLOST_ACTIVE_BOOKING_NOTIFICATION());
        NotificationCenter.Default().addObserver(this, selector("handleGotActiveBooking(_:)"), DriverApi.Companion.getGOT_ACTIVE_BOOKING_NOTIFICATION());
        NotificationCenter.Default().addObserver(this, selector("handleCurrentLocation(_:)"), DriverApi.Companion.getCURRENT_LOCATION_NOTIFICATION());
    }

    @Override public void viewWillDisappear(boolean animated) {
        super.viewWillDisappear(animated);
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getLOST_ACTIVE_BOOKING_NOTIFICATION(), this);
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getGOT_ACTIVE_BOOKING_NOTIFICATION(), this);
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getCURRENT_LOCATION_NOTIFICATION(), this);
    }

    /**
     * When permission is missing, this press only requests it, using
     * PastTripsDetailViewController.REQUEST_CAMERA as the request code, and takes no photo.
     */
    private void cameraBtnPressed() {
        if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AndroidContext.activity(), new String[]{Manifest.permission.CAMERA}, PastTripsDetailViewController.REQUEST_CAMERA);
        }
        else {
            PastTripsDetailViewController.takePhoto();
        }
    }

    /**
     * Every slot added by setupThumbnails, in display order; findFreeSlot scans it front to back,
     * so a new photo fills the leftmost slot whose isEmpty flag is set.
     */
    ArrayList<PastTripsDetailViewController.Thumbnail> thumbnails = new ArrayList<>();
    /**
     * Builds one slot per existing photo URL, then pads with door placeholders up to three slots.
     * Example: one URL gives one photo and two placeholders. Three or more URLs add no
     * placeholders and disable the camera button.
     */
    private void setupThumbnails(NSArray<String> deliveryPhotos) {
        activeBookingDetails.thumbnailContentView.removeAllViews();

        for(int ii=0; ii<deliveryPhotos.count(); ii++) {
            String deliveryPhoto = deliveryPhotos.objectAtIndex(ii);
            PastTripsDetailViewController.Thumbnail thumbnail = new PastTripsDetailViewController.Thumbnail();
            PastTripsDetailViewController.loadUrlToThumbnail(deliveryPhoto, thumbnail);
            activeBookingDetails.thumbnailContentView.addView(thumbnail.widget);
            thumbnails.add(thumbnail);
        }
        // Fill the remaining slots (up to three) with placeholder images
        for(int ii=deliveryPhotos.count(); ii<3; ii++) {
            PastTripsDetailViewController.Thumbnail thumbnail = new PastTripsDetailViewController.Thumbnail();
            PastTripsDetailViewController.loadResToThumbnail(R.drawable.door, thumbnail);
            activeBookingDetails.thumbnailContentView.addView(thumbnail.widget);
            thumbnails.add(thumbnail);
        }
        if(deliveryPhotos.count() >= 3) {
            activeBookingDetails.cameraButton.setEnabled(false);
        }
    }

    @Override
    public void viewDidUnload() {
        // Removes every registration for this controller, including the photo observer from
        // viewDidLoad that viewWillDisappear leaves in place.
        NotificationCenter.Default().removeObserver(this);
    }

    /**
     * Non-null while the booking-completed alert is up; handleLostActiveBooking checks it so that
     * repeated lost-booking notifications show a single alert.
     */
    UIAlertView alertView;
    @Override
    public void alertView_clickedButtonAt(UIAlertView alertView, int buttonIndex) {
        GlobalFunctions.print("alertView_clickedButtonAt");
        // The completion clears alertView, so a later alert can be shown, then opens past trips
        // through mainMenu; which button was pressed makes no difference.
        dismiss_animated_completion(true, new Object() {
            void handle() {
                CurrentBookingViewController.this.alertView = null;
                mainMenu.handlePastTripsBtnPressed(null);
            }
        });
    }

    void handleLostActiveBooking(Notification notification) {
        GlobalFunctions.print("CurrentBooking.handleLostActiveBooking");
        if(alertView == null) {
            alertView = new UIAlertView("Update", "Booking has been completed", this, "OK", null);
            alertView.show();
        }
    }

    void handleGotActiveBooking(Notification notification) {
        GlobalFunctions.print("CurrentBooking.handleGotActiveBooking");
        // The notification object must be a booking NSDictionary; any other type throws
        // ClassCastException here.
        NSDictionary activeBooking = (NSDictionary)notification.object();
        performSelector_inBackground_with(selector("processActiveBooking(_:)"), activeBooking);
    }

    /**
     * Fits the HTML-rendered notes into the TextView's current max line count, measured with the
     * view's own paint. Null notes leave the view unchanged. Newlines become <br> because HTML
     * rendering would otherwise fold them into spaces.
     */
    private void setDriverNotes(String driverNotes) {
        if(driverNotes == null) {
            return;
        }

        TextPaint paint = activeBookingDetails.driverNotes.getPaint();
        // Screen width times the screen scale gives pixels, the unit StaticLayout measures in;
        // view padding is not subtracted.
        int width = (int)(UIScreen.getBounds().width() * UIScreen.mainScreen().scale);
        int lineCount = activeBookingDetails.driverNotes.getMaxLines();

        Spanned text = Html.fromHtml(driverNotes.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
        StaticLayout staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        if(staticLayout.getLineCount() <= lineCount) {
            activeBookingDetails.driverNotes.setText(text);
        }
        else {
            // Shorten the notes until they fit together with a "READ MORE" link
            for(int ii=driverNotes.length()-1; ii>=0; ii--) {
                // Each pass drops one more trailing character and measures again with the link
                // appended. Example: with a 5-line limit and 300 characters that wrap to 8 lines,
                // it tries 299, 298 and so on until the text and link fit in 5 lines. The two <br>
                // put the link on its own line after a blank one. If even the empty prefix does
                // not fit, the view keeps its previous text.
                text = Html.fromHtml(driverNotes.substring(0, ii).replaceAll("\r\n", "<br>").replaceAll("\n", "<br>") + "<br><br><span style='color:blue'><b><u>READ MORE</u></b></span>");
                staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                if(staticLayout.getLineCount() <= lineCount) {
                    activeBookingDetails.driverNotes.setText(text);
                    // After the first truncation the limit becomes 7, so any later call measures
                    // against 7 rather than the layout's original limit.
                    activeBookingDetails.driverNotes.setMaxLines(7);
                    break;
                }
            }
        }
    }

    /**
     * Runs through performSelector_inBackground_with from handleGotActiveBooking, one update at a
     * time, since the route fields are shared. The marker and map calls re-post themselves to the
     * main thread, so the passenger position is passed on as read, not read back from the marker.
     * The notes are updated even when the passenger has no position. A missing or zero latitude
     * or longitude returns before the marker or route is touched.
     */
    private synchronized void processActiveBooking(NSDictionary activeBooking) {

        String driverNotes = (String)activeBooking.object_forKey("DriverNote");
        // setDriverNotes changes a TextView, so it is posted to the main thread; passing false for
        // waitUntilDone lets the marker and route work below go on meanwhile.
        performSelector_onMainThread_with_waitUntilDone(selector("setDriverNotes(_:)"), driverNotes, false);

        if((activeBooking.object_forKey("PassengerLatitude") == null)) {
            return;
        }
        if((activeBooking.object_forKey("PassengerLongitude") == null)) {
            return;
        }

        // These casts need Double values; a value of any other boxed type throws
        // ClassCastException.
        double passengerLatitude = (double)activeBooking.object_forKey("PassengerLatitude");
        double passengerLongitude = (double)activeBooking.object_forKey("PassengerLongitude");
        if((passengerLatitude == 0) || (passengerLongitude == 0)) {
            return;
        }

        // The marker is created lazily because viewDidLoad creates it only when the booking
        // already has passenger coordinates, and puts it on the map only when they are non-zero.
        if(passengerMarker == null) {
            passengerMarker = new GMSMarker();
            passengerMarker.icon(UIImage.imageNamed("map_pin_user.png"));
        }
        passengerMarker.position(CLLocationCoordinate2D.CLLocationCoordinate2DMake(passengerLatitude, passengerLongitude));
        // After the position, so the map adds the marker where it is; a marker already on the map
        // is left as it is.
        passengerMarker.map(mapView);

        // The car position comes from currentLocationMarker, which handleCurrentLocation keeps at
        // the latest fix. a is the passenger and b is the car, which matches the thresholds in
        // drawRoute.
        drawRoute(CLLocationCoordinate2D.CLLocationCoordinate2DMake(passengerLatitude, passengerLongitude), currentLocationMarker.position());
    }

    /**
     * End points of the previous drawRoute call, replaced on every call, so the 10 m and 2 m
     * checks compare against the last update, not the last fetch.
     */
    CLLocationCoordinate2D prevA;
    CLLocationCoordinate2D prevB;
    /**
     * Points of the cached route between the two end points; calcRoute trims it in place of a new
     * fetch.
     */
    NSArray<CLLocation> routes;
    /**
     * The line currently on the map; drawRoute replaces it on each call.
     */
    GMSPolyline polyline;

    /**
     * Reuses the cached route while the end points move little. b (the car) may drift up to 10 m
     * and a (the passenger) up to 2 m before the route is trimmed. A trimmed route whose car end
     * sits over 10 m from the old path is dropped and fetched again, as is an empty route.
     */
    private void drawRoute(CLLocationCoordinate2D a, CLLocationCoordinate2D b) {
        // The old line is removed only after the new one is added, so a line stays on the map
        // throughout. When no route points come back, the old line is still removed and polyline
        // keeps referring to it.
        GMSPolyline prevPolyline = polyline;
        if(routes != null && routes.count() > 0) {
            // Trim the cached route when an end point has moved; refetch if it moved off the route
            boolean recalc = false;
            // Example: the car moved 12 m and the passenger 1 m since the last call, so the car
            // alone sets recalc and the cached route is trimmed rather than fetched again.
            if ((prevB != null) && (b.distanceTo(prevB) > 10)) {
                recalc = true;
            }
            if ((prevA != null) && (a.distanceTo(prevA) > 2)) {
                recalc = true;
            }

            if(recalc) {
                Object[] result = calcRoute(a, b, routes);
                NSArray<CLLocation> newRoutes = (NSArray<CLLocation>)result[0];
                double deltaA = (double)(result[1]);
                double deltaB = (double)(result[2]);
                GlobalFunctions.print("deltaB = " + deltaB);
                // deltaB is the car's distance to its nearest cached point. Over 10 m means the
                // car has left the route, so routes is cleared and the fetch below runs; deltaA is
                // not checked.
                if(deltaB > 10) {
                    routes = null;
                }
                else {
                    routes = newRoutes;
                }
            }
        }
        prevA = a;
        prevB = b;
        // Reached with no cache on the first call, after a trimmed route was dropped, or when the
        // cache holds no points.
        if(routes == null || routes.count() == 0) {
            routes = GoogleUtils.fetchRoute(a, b);
        }
        if(routes.count() > 0) {

            GMSMutablePath path = GMSMutablePath.path();
            for(int ii=0; ii<routes.count(); ii++) {
                CLLocation location = routes.objectAtIndex(ii);
                path.addCoordinate(location.coordinate());
            }
            polyline = GMSPolyline.polylineWithPath(path);
            // Two units wide, scaled to pixels by the screen scale.
            polyline.strokeWidth = 2 * UIScreen.mainScreen().scale;
            polyline.map(mapView);

            // The camera is fitted to the passenger and the car on every call that has a route,
            // whatever the value of mapMoved.
            GMSCoordinateBounds bounds = GMSCoordinateBounds.initWithCoordinate_coordinate(
                    CLLocationCoordinate2D.CLLocationCoordinate2DMake(a.latitude(), a.longitude()),
                    CLLocationCoordinate2D.CLLocationCoordinate2DMake(b.latitude(), b.longitude()));
            mapView.moveCamera(GMSCameraUpdate.fitBounds(bounds));
        }
        if(prevPolyline != null) {
            prevPolyline.map(null);
        }
    }

    /**
     * Returns {trimmed route, deltaA, deltaB}. For each end point it finds the nearest route point
     * and that distance, then copies the points between the two indices, inclusive, in route
     * order. Example: with five points, a nearest to index 1 and b nearest to index 3, the result
     * is points 1 to 3. On ties the strict < keeps the earlier index. The route must hold at least
     * one point.
     */
    private Object[] calcRoute(CLLocationCoordinate2D a, CLLocationCoordinate2D b, NSArray<CLLocation> route) {
        int indexA = 0;
        int indexB = route.count() - 1;
        double deltaA = a.distanceTo(route.firstObject().coordinate());
        double deltaB = b.distanceTo(route.lastObject().coordinate());
        // The loop stops before the last point. That point is already covered by deltaB's starting
        // value, but it is never tested for a.
        for(int ii=0; ii<route.count() - 1; ii++) {
            CLLocation location = route.objectAtIndex(ii);
            if(a.distanceTo(location.coordinate()) < deltaA) {
                deltaA = a.distanceTo(location.coordinate());
                indexA = ii;
            }
            if(b.distanceTo(location.coordinate()) < deltaB) {
                deltaB = b.distanceTo(location.coordinate());
                indexB = ii;
            }
        }
        NSMutableArray<CLLocation> newRoute = new NSMutableArray<>();
        // The lower index always starts the copy, so the result keeps the route's direction; when
        // both indices are equal it holds a single point.
        if(indexA < indexB) {
            for (int ii = indexA; ii <= indexB; ii++) {
                newRoute.addObject(route.objectAtIndex(ii));
            }
        }
        else {
            for (int ii=indexB; ii <= indexA; ii++) {
                newRoute.addObject(route.objectAtIndex(ii));
            }
        }
        return new Object[] {
                newRoute,
                deltaA,
                deltaB
        };
    }

    /**
     * Car marker; its position is the car end point that processActiveBooking passes to drawRoute.
     */
    GMSMarker currentLocationMarker;
    CLLocation headingLocation;

    /**
     * Moves the car marker on every fix, but rotates it and moves the camera only once the car is
     * more than 5 m from headingLocation, so small position jitter neither spins the icon nor
     * shifts the view. The bearing runs from the last accepted point to the new one. Unless the
     * user has dragged the map, the camera frames the car and passenger, or centres on the car at
     * zoom 16 when there is no passenger position.
     */
    void handleCurrentLocation(Notification notification) {
        CLLocation currentLocation = (CLLocation)notification.object();
        currentLocationMarker.position(currentLocation.coordinate());
        if(headingLocation.coordinate().distanceTo(currentLocation.coordinate()) > 5) {
            float headingCourse = headingLocation.bearingTo(currentLocation);
            currentLocationMarker.rotation(headingCourse);
            headingLocation = currentLocation;
            if(!mapMoved) {
                if(passengerMarker != null && passengerMarker.position() != null) {
                    GMSCameraUpdate cameraUpdate = GMSCameraUpdate.fitBounds(GMSCoordinateBounds.initWithCoordinate_coordinate(currentLocation.coordinate(), passengerMarker.position()));
                    mapView.moveCamera(cameraUpdate);
                }
                else {
                    GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(
                            currentLocation.coordinate().latitude(),
                            currentLocation.coordinate().longitude(),
                            16);
                    mapView.camera(camera);
                }
            }
        }
    }

    NSDictionary booking;

    /**
     * Fills the panel from a booking dictionary and stops the loading indicator. AccountNumber,
     * OrderNumber, Price and PuSuburb must be Strings or null. DispatchBookingId and RequestedOn
     * must be present, because toString is called on them.
     */
    void loadCurrentBooking(NSDictionary booking) {
        
        indicatorView.stopAnimating();

        activeBookingDetails.accountNumber.setText((String)booking.object_forKey ("AccountNumber"));
        activeBookingDetails.orderNumber.setText((String)booking.object_forKey ("OrderNumber"));
        activeBookingDetails.bookingNumber.setText(booking.object_forKey("DispatchBookingId").toString());

        // Times arrive in UTC and are shown in Melbourne time
        DateFormatter formatter = new DateFormatter();
        formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        // RequestedOn must match the pattern set above, including milliseconds, since the parsed
        // Date is used without a check.
        Date dateRequest = formatter.date_from(booking.object_forKey("RequestedOn").toString());
        java.util.Date javaDateRequest = dateRequest.date();
        javaDateRequest = convertTimeZone(javaDateRequest, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne"));
        dateRequest = Date.date(javaDateRequest);
        // Display format: 12-hour time with AM/PM, followed by day/month/year.
        formatter.dateFormat("hh:mm a dd/MM/yyyy");
        activeBookingDetails.requestTime.setText(formatter.string_from(dateRequest));

        activeBookingDetails.price.setText ((String)booking.object_forKey ("Price"));

        // A literal "null" string counts as missing, just like a null value, so a serialized null
        // shows Unavailable.
        if(booking.object_forKey("PickedUpOn") != null && !"null".equals(booking.object_forKey("PickedUpOn").toString())) {
            // The same formatter is reused, so the parse pattern must be restored after the
            // display pattern was set.
            formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date datePickedUpOn = formatter.date_from(booking.object_forKey("PickedUpOn").toString());
            java.util.Date javaDate = datePickedUpOn.date();
            javaDate = convertTimeZone(javaDate, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne"));
            datePickedUpOn = Date.date(javaDate);
            formatter.dateFormat("hh:mm a dd/MM/yyyy");
            activeBookingDetails.pickupTime.setText(formatter.string_from(datePickedUpOn));
        }
        else {
            activeBookingDetails.pickupTime.setText("Unavailable");
        }

        activeBookingDetails.pickupLocation.setText((String)booking.object_forKey ("PuSuburb"));

        if(booking.object_forKey("CompletedOn") != null && !"null".equals(booking.object_forKey("CompletedOn").toString())) {
            formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            String completedOn = booking.object_forKey("CompletedOn").toString();
            Date dateCompletedOn = formatter.date_from(completedOn);
            java.util.Date javaDateCompletedOn = dateCompletedOn.date();
            javaDateCompletedOn = convertTimeZone(javaDateCompletedOn, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne"));
            dateCompletedOn = Date.date(javaDateCompletedOn);
            formatter.dateFormat("hh:mm a dd/MM/yyyy");
            activeBookingDetails.dropoffTime.setText(formatter.string_from(dateCompletedOn));
        }
        else {
            activeBookingDetails.dropoffTime.setText("Unavailable");
        }


        if((booking.object_forKey ("DestSuburb") != null) && !"null".equals(booking.object_forKey("DestSuburb").toString())) {
            activeBookingDetails.dropoffLocation.setText((String) booking.object_forKey("DestSuburb"));
        }
        else {
            activeBookingDetails.dropoffLocation.setText("Unavailable");
        }

        // Kept for prepareForSegue, so the notes screen gets the full text even when the panel
        // shows a truncated version.
        driverNotes = (String)booking.object_forKey ("DriverNote");
        setDriverNotes(driverNotes);
    }

    String driverNotes;

    private void unavailable() {

        activeBookingDetails.accountNumber.setText("Unavailable");
        activeBookingDetails.orderNumber.setText("Unavailable");
        activeBookingDetails.bookingNumber.setText("Unavailable");
        activeBookingDetails.requestTime.setText("Unavailable");
        activeBookingDetails.price.setText ("Unavailable");
        activeBookingDetails.pickupTime.setText ("Unavailable");
        activeBookingDetails.pickupLocation.setText("Unavailable");
        activeBookingDetails.dropoffTime.setText("Unavailable");
        activeBookingDetails.dropoffLocation.setText("Unavailable");
        activeBookingDetails.driverNotes.setText("Unavailable");
    }

    @Override public void viewDidAppear(boolean animated) {
        mapView.didAppear();
    }

    @Override public void viewDidDisappear(boolean animated) {
        mapView.didDisappear();
    }

    GMSMapView mapView;
    UIActivityIndicatorView indicatorView;
    MainMenu mainMenu;
    DriverApi driverApi;
    GMSMarker passengerMarker;
    /**
     * Set by the first user gesture on the map and never cleared in this class. After that,
     * location updates stop moving the camera, though drawRoute still fits it.
     */
    boolean mapMoved = false;

    /**
     * Only moves that come from a gesture count; a call with gesture false leaves mapMoved as it
     * is.
     */
    void mapView_willMove(GMSMapView mapView, boolean gesture) {
        GlobalFunctions.print("mapView_willMove gesture = " + gesture);
        if(gesture) {
            mapMoved = true;
        }
    }

    /**
     * Returns the first slot whose isEmpty flag is set, or null when every slot is taken.
     */
    Thumbnail findFreeSlot() {
        for(Thumbnail thumbnail : thumbnails) {
            if(thumbnail.isEmpty) {
                return thumbnail;
            }
        }
        return null;
    }

    /**
     * Handles a finished photo. It claims the first free slot, records delivery details for it,
     * and loads the file at PastTripsDetailViewController.currentPhotoPath into both the slot's
     * upload target and its preview. With no free slot the photo is not used. Afterwards the
     * camera is disabled once no free slot remains.
     */
    void takePictureSuccess(Notification notification) {
        Log.i("ZZZZZ", "takePictureSuccess");
        Thumbnail thumbnail = findFreeSlot();
        if(thumbnail != null) {
            // Marked taken at once, so a photo result that arrives before these images finish
            // loading picks the next slot.
            thumbnail.isEmpty = false;
            NSDictionary driverInfo = DriverApiImpl.Companion.instance().getDriverInfo();
            CLLocation currentLocation = AppDelegate.instance().currentLocation;
            // Without a known location, the photo is tagged with 0,0.
            double latitude = 0.0;
            double longitude = 0.0;
            if(currentLocation != null) {
                latitude = currentLocation.coordinate().latitude();
                longitude = currentLocation.coordinate().longitude();
            }
            DateFormatter formatter = new DateFormatter();
            // Upload time is written in UTC with milliseconds, the same pattern that
            // loadCurrentBooking parses.
            formatter.timeZone(NSTimeZone.name("UTC"));
            formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            thumbnail.dict = NSDictionary.dictionaryWithObjectsAndKeys(
                    latitude, "DeliveryLatitute",
                    longitude, "DeliveryLongitute",
                    booking.object_forKey("OrderNumber"), "OrderNumber",
                    booking.object_forKey("AccountNumber"), "AccountNumber",
                    driverInfo.object_forKey("DriverId"), "DriverId",
                    booking.object_forKey("DispatchSystemId"), "DispatchSystemId",
                    booking.object_forKey("DispatchBookingId"), "DispatchBookingId",
                    booking.object_forKey("BookingId"), "BookingId",
                    formatter.string_from(new Date()), "UploadTime"
            );

            // resize(0, 640) makes the image 640 pixels high, with the width following the aspect
            // ratio, before it goes to the slot's upload target.
            Picasso.get().load("file://" + PastTripsDetailViewController.currentPhotoPath).resize(0, 640).into(thumbnail.uploadImageTarget);

            PastTripsDetailViewController.loadUrlToThumbnail("file://" + PastTripsDetailViewController.currentPhotoPath, thumbnail);

        }
        thumbnail = findFreeSlot();
        if(thumbnail == null) {
            activeBookingDetails.cameraButton.setEnabled(false);
        }
    }

    long lastTappedTime = System.currentTimeMillis();

    /**
     * Shifts an instant by the difference between the two zones' UTC offsets, judging each zone's
     * daylight saving at the given instant. Example: UTC to Australia/Melbourne during Melbourne's
     * daylight saving gives a source offset of 0 and a target of 10 h plus 1 h, so 00:00 becomes
     * 11:00; outside daylight saving the shift is 10 h. The returned Date is a shifted instant,
     * not the same instant in another zone.
     */
    public static java.util.Date convertTimeZone(java.util.Date date, TimeZone sourceTimeZone, TimeZone targetTimeZone) {
        long sourceOffset = 0;
        if (sourceTimeZone.inDaylightTime(date)) {
            long dstSavings = sourceTimeZone.getDSTSavings();
            sourceOffset += dstSavings;
        }
        int rawOffset = sourceTimeZone.getRawOffset();
        sourceOffset += rawOffset;

        long targetOffset = 0;
        if (targetTimeZone.inDaylightTime(date)) {
            long dstSavings = targetTimeZone.getDSTSavings();
            targetOffset += dstSavings;
        }
        rawOffset = targetTimeZone.getRawOffset();
        targetOffset += rawOffset;

        return new java.util.Date(date.getTime() + (targetOffset - sourceOffset));
    }

    /**
     * Inflates the details layout and keeps references to its child views for the controller to
     * fill; the fields stay null until initAndroidWidget has run.
     */
    class ActiveBookingDetails extends UIView {

        TextView accountNumber;
        TextView orderNumber;
        TextView bookingNumber;
        TextView requestTime;
        TextView price;
        TextView pickupTime;
        TextView pickupLocation;
        TextView dropoffTime;
        TextView dropoffLocation;
        TextView driverNotes;
        LinearLayout thumbnailContentView;
        ImageButton cameraButton;
        View proofOfAge;
        View podContainer;

        @Override
        protected android.view.View initAndroidWidget() {
            LayoutInflater inflater = (LayoutInflater) AndroidContext.activity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's own layout parameters are dropped; default
            // parameters are set below instead.
            android.view.View view = inflater.inflate(R.layout.active_booking_details, null);

            accountNumber = view.findViewById(R.id.account_number_value);
            orderNumber = view.findViewById(R.id.order_number_value);
            bookingNumber = view.findViewById(R.id.booking_number_value);
            requestTime = view.findViewById(R.id.request_time_value);
            price = view.findViewById(R.id.price_value);
            pickupTime = view.findViewById(R.id.pickup_time_value);
            pickupLocation = view.findViewById(R.id.pickup_addr_value);
            dropoffLocation = view.findViewById(R.id.dropoff_addr_value);
            dropoffTime = view.findViewById(R.id.dropoff_time_value);
            driverNotes = view.findViewById(R.id.driver_notes_value);
            podContainer = view.findViewById(R.id.podContainer);

            thumbnailContentView = view.findViewById(R.id.thumbnail_content);
            cameraButton = view.findViewById(R.id.camera_button);
            proofOfAge = view.findViewById(R.id.proof_of_age);

            view.setLayoutParams(getDefaultLayoutParams());
            return view;
        }
    }

}
