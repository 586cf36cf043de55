/*
 * Wraps a Google Maps MapView as a UIView and forwards map events to a delegate by selector.
 * initAndroidWidget creates the MapView and requests the map asynchronously; onMapReady stores
 * googleMap and registers this object for marker, tap and camera callbacks, each of which calls
 * the delegate only if it responds to the matching selector. Methods that call googleMap directly
 * require onMapReady to have run first. A LocationServiceBroker, started through
 * myLocationEnabled, records one location fix into myLocation and then stops. Camera, marker and
 * clear operations re-dispatch themselves to the main thread when called from another thread.
 */
package com.belvidex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.belvidex.location.GMSCameraPosition;
import com.belvidex.location.GMSCameraUpdate;
import com.belvidex.location.GMSMapViewDelegate;
import com.belvidex.location.GMSMarker;
import com.belvidex.location.GMSPolyline;
import com.belvidex.location.GMSProjection;
import com.belvidex.location.GMSUISettings;
import com.belvidex.location.LocationServiceBroker;
import com.belvidex.location.LocationServiceBrokerCallback;
import com.belvidex.location.LocationServiceErrorType;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.Selector;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GMSMapView extends UIView
        implements OnMapReadyCallback, LocationServiceBrokerCallback, GoogleMap.OnMarkerClickListener,
            GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener,
            GoogleMap.OnCameraMoveStartedListener {

        /**
         * mapView is the widget built in initAndroidWidget; googleMap stays null until onMapReady
         * runs.
         */
        MapView mapView;
        GoogleMap googleMap;
        /**
         * Receives events by selector; when it is null, events are dropped and onMarkerClick
         * returns false.
         */
        public GMSMapViewDelegate delegate;
        /**
         * If the constructor's broker creation throws, the exception is printed and broker stays
         * null.
         */
        LocationServiceBroker broker;

        public GMSMapView() {
            try {
                broker = new LocationServiceBroker(AndroidContext.activity(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public GMSUISettings settings() {
            // Each call wraps the map's current UiSettings in a new GMSUISettings object.
            return new GMSUISettings(googleMap.getUiSettings());
        }

        protected View initAndroidWidget() {
            // The MapView's lifecycle is driven by hand: onCreate here, onResume and onPause in
            // didAppear and didDisappear, onDestroy in didUnload; passing null to onCreate
            // restores no saved state.
            mapView = new MapView(AndroidContext.activity());
            mapView.onCreate(null);
            // The GoogleMap arrives later through onMapReady on this object.
            mapView.getMapAsync(this);
            return mapView;
        }

        public void didAppear() {
            MapView mapView = (MapView) getWidget();
            mapView.onResume();
        }

        public void didDisappear() {
            MapView mapView = (MapView) getWidget();
            mapView.onPause();
        }

        public void stopBroker()
        {
            broker.stop();
        }

        public void startBroker() {
            // Reached through the delayed selector in myLocationEnabled, and stopped again by the
            // first location update or error.
            broker.start(30000, true, false);
        }

        public void didUnload() {
            MapView mapView = (MapView) getWidget();
            mapView.onDestroy();
        }

        public void selectedMarker(GMSMarker marker){
            // Does nothing; marker selection is not forwarded anywhere.
            return;
        }

        @Override
        public void onMapReady(GoogleMap gmap) {
            // Registering these five listeners is what makes the callback methods below fire;
            // before this no map events are forwarded.
            googleMap = gmap;
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnCameraMoveListener(this);
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveStartedListener(this);
        }

        // Logs view tags and hides the built-in "my location" button
        private void dumpViews(View view) {
            Log.i("ZZZZZZ", "tag = " + view.getTag());

            if ("GoogleMapMyLocationButton".equals(view.getTag())) {
                view.setVisibility(View.INVISIBLE);
            }

            // Recurses depth-first through child groups so the button is hidden wherever it sits
            // in the hierarchy.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;

                for (int i=0; i < vg.getChildCount(); i++) {
                    dumpViews(vg.getChildAt(i));
                }
            }
        }

        void dumpMethods(Object obj) {
            Class classObj = obj.getClass();

            // getDeclaredMethods lists only methods declared on the runtime class itself, not
            // inherited ones.
            Method[] methods = classObj.getDeclaredMethods();

            for (int i=0, l=methods.length; i<l; i++)
                Log.i("ZZZZZ", "method: " + methods[i].getName());

        }

        void dumpFields(Object obj) {
            Class classObj = obj.getClass();

            // Likewise logs only fields declared on the runtime class, not inherited ones.
            Field[] fields = classObj.getDeclaredFields();

            for (int i=0, l=fields.length; i<l; i++)
                Log.i("ZZZZZ", "field: " + fields[i].getName());
        }

        public GMSProjection projection() {
            // Each call wraps the map's current projection in a new GMSProjection.
            Projection projection = googleMap.getProjection();
            return new GMSProjection(projection);
        }

        @Override
        public void onLocationUpdate(Location location) {
            // Stopping on the first update makes this a one-shot fix; a later fix needs
            // startBroker again.
            stopBroker();
            // The fix is stored as a CLLocation under the key path myLocation, which myLocation()
            // reads back.
            setValue_forKeyPath(CLLocation.initWithLatitude_longitude(location.getLatitude(), location.getLongitude()), "myLocation");
        }

        public CLLocation myLocation() {
            return (CLLocation) valueForKeyPath("myLocation");
        }

        @Override
        public void onError(LocationServiceErrorType locationServiceErrorType, String s) {
            // An error also stops the broker; the message is discarded and myLocation keeps any
            // earlier value.
            stopBroker();
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
        // The GMSMarker passed on is read from the native marker's tag; returning true consumes
        // the click so the map's default marker behaviour is skipped, false lets it run.
        Selector sel = selector("mapView_didTapMarker(_:_:)");

        if (delegate != null && delegate.respondsToSelector(sel)) {
            delegate.performSelector_withObject_withObject(sel, this, (GMSMarker) marker.getTag());
            return true;
        }

        return false;
        }

        @Override
        public void onCameraIdle() {
            Selector sel = selector("mapView_idleAtCameraPosition(_:_:)");

            if (delegate != null && delegate.respondsToSelector(sel)) {
                // Only target and zoom are copied into the GMSCameraPosition; bearing and tilt are
                // not passed.
                CameraPosition pos = googleMap.getCameraPosition();
                GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(pos.target.latitude, pos.target.longitude, pos.zoom);
                delegate.performSelector_withObject_withObject(sel, this, camera);
            }

            // The view tree is walked after every camera stop, so the location button is hidden
            // again each time.
            dumpViews(mapView);
        }

        @Override
        public void onCameraMove() {
        // Same conversion as onCameraIdle, but fires repeatedly while the camera is moving.
        Selector sel = selector("mapView_didChangeCameraPosition(_:_:)");

        if (delegate != null && delegate.respondsToSelector(sel)) {
            CameraPosition pos = googleMap.getCameraPosition();
            GMSCameraPosition camera = GMSCameraPosition.cameraWithLatitude(pos.target.latitude, pos.target.longitude, pos.zoom);
            delegate.performSelector_withObject_withObject(sel, this, camera);
        }
        }

        @Override
        public void onCameraMoveStarted(int i) {
            Selector sel = selector("mapView_willMove(_:_:)");

            // The flag is true only when the move began with a user gesture, false for moves
            // started by the API or an animation.
            if (delegate != null && delegate.respondsToSelector(sel))
                delegate.performSelector_withObject_withObject(sel, this, (i == REASON_GESTURE));
        }


        @Override
        public void onMapClick(LatLng l) {
        Selector sel = selector("mapView_didTapAtCoordinate(_:_:)");
        // The tapped LatLng is converted to a CLLocationCoordinate2D before being passed on.
        if (delegate != null && delegate.respondsToSelector(sel))
            delegate.performSelector_withObject_withObject(sel, this, CLLocationCoordinate2D.CLLocationCoordinate2DMake(l.latitude, l.longitude));
        }

        public void myLocationEnabled(boolean enable) {
            // Does nothing before the map is ready; the broker starts after 500 ms even without
            // location permission. Disabling turns the layer off.
            if (googleMap != null && enable) {
                // setMyLocationEnabled throws a SecurityException without location permission, so
                // it is only called once the permission check passes.
                if (ContextCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    googleMap.setMyLocationEnabled(enable);
                
                performSelector(selector("startBroker"), 500);
            } else if (googleMap != null) {
                googleMap.setMyLocationEnabled(enable);
            }
        }

        public void camera(GMSCameraPosition pos) {
            // On the main thread it jumps to the target and then animates only the zoom, e.g. a
            // position at zoom 15 moves instantly and then zooms smoothly; without a map the call
            // is dropped, and off the main thread it re-invokes itself there without waiting.
            if (com.obbebex.foundation.Thread.isMainThread()) {
                if (googleMap != null) {
                    LatLng latLng = new LatLng(pos.latitude(), pos.longitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(pos.zoom()));
                }
            } else {
                performSelector_onMainThread_with_waitUntilDone(selector("camera(_:)"), pos, false);
            }
        }

        public void moveCamera(GMSCameraUpdate cameraUpdate) {
            // Off the main thread the update is queued on the main thread without waiting, so the
            // camera changes after this method returns.
            if (com.obbebex.foundation.Thread.isMainThread()) {
                googleMap.moveCamera(cameraUpdate.cameraUpdate);
            } else {
                performSelector_onMainThread_with_waitUntilDone(selector("moveCamera(_:)"), cameraUpdate, false);
            }
        }

        public void addPolyline(GMSPolyline polyline) {
            // The stroke width is converted to float and each path coordinate is appended in order
            // to build the line.
            PolylineOptions line = new PolylineOptions().width((float) polyline.strokeWidth).color(polyline.strokeColor);
            NSArray arr = polyline.path().coordinates();

            for (int i = 0, l = arr.count(); i < l; i++) {
                CLLocationCoordinate2D coordinate2D = (CLLocationCoordinate2D) arr.objectAtIndex(i);
                line = line.add(new LatLng(coordinate2D.latitude(), coordinate2D.longitude()));
            }

            com.google.android.gms.maps.model.Polyline pl = googleMap.addPolyline(line);
            // The native Polyline returned by the map is stored on the wrapper through setLine.
            polyline.setLine(pl);
        }

        public void addMarker(GMSMarker marker) {
            // Off-thread calls are re-queued below and re-enter this method later on the main
            // thread.
            if (com.obbebex.foundation.Thread.isMainThread()) {

                CLLocationCoordinate2D coordinate2D = marker.position();

                // A marker without a position is skipped entirely.
                if (coordinate2D != null) {
                    MarkerOptions options = new MarkerOptions().position(new LatLng(coordinate2D.latitude(), coordinate2D.longitude())).title(marker.title());

                    if (marker.icon() != null) {
                        Drawable drawable = marker.icon().getDrawable();
                        // Icon size in points times screen scale gives pixels, e.g. a 24x24 icon
                        // at scale 3 yields a 72x72 bitmap.
                        int width = (int) (marker.icon().size().width() * UIScreen.mainScreen().scale);
                        int height = (int) (marker.icon().size().height() * UIScreen.mainScreen().scale);
                        // The drawable is rendered into an ARGB bitmap of that size because the
                        // map takes a bitmap descriptor rather than a Drawable.
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, width, height);
                        drawable.draw(canvas);
                        options = options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    // If the map is not ready the options are built but nothing is added, and the
                    // wrapper gets no native marker.
                    if (googleMap != null) {
                        Marker mark = googleMap.addMarker(options);

                        marker.setMarker(mark);
                    }
                }
            } else {
                performSelector_onMainThread_with_waitUntilDone(selector("addMarker(_:)"), marker, false);
            }
        }

        public GMSCameraPosition camera() {
            // Uses the same target and zoom conversion as the camera callbacks.
            CameraPosition pos = googleMap.getCameraPosition();
            return GMSCameraPosition.cameraWithLatitude(pos.target.latitude, pos.target.longitude, pos.zoom);
        }

        public void clear() {
            if (com.obbebex.foundation.Thread.isMainThread()) {
                googleMap.clear();
            } else {
                // Unlike the other re-dispatches this one waits, so the map has been cleared by
                // the time clear returns.
                performSelector_onMainThread_with_waitUntilDone(selector("clear"), null, true);
            }
        }
}
