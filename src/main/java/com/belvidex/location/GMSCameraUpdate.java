/*
 * Builds Google Maps CameraUpdate objects from the wrapper bounds and position types, and keeps
 * each result in the public cameraUpdate field.
 */
package com.belvidex.location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.UIScreen;

public class GMSCameraUpdate extends NSObject {

    public CameraUpdate cameraUpdate;

    public GMSCameraUpdate() {

    }

    public static GMSCameraUpdate fitBounds(GMSCoordinateBounds bounds) {
        GMSCameraUpdate u = new GMSCameraUpdate();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(bounds.point1().latitude(), bounds.point1().longitude()));
        builder.include(new LatLng(bounds.point2().latitude(), bounds.point2().longitude()));
        // The padding is 50 times the screen scale, so a scale of 3 gives 150 pixels. A bounds
        // update that gives only padding needs the map laid out before it is applied.
        u.cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),(int) (50.0 * UIScreen.mainScreen().scale));
        return u;
    }

    public static GMSCameraUpdate setCamera(GMSCameraPosition position) {
        GMSCameraUpdate u = new GMSCameraUpdate();
        // newLatLng moves the centre and keeps the map's current zoom, so the position's zoom has
        // no effect here.
        u.cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(position.latitude(), position.longitude()));
        return u;
    }
}
