/*
 * Wraps an Android Location that carries only a latitude and longitude. It is built only through
 * the static factory, because the constructor is private.
 */
package com.obbebex.foundation;

import android.location.Location;

public class CLLocation extends NSObject {
    Location location;

    private CLLocation() {
    }

    public static CLLocation initWithLatitude_longitude(double latitude, double longitude) {
        CLLocation cLLocation = new CLLocation();
        cLLocation.location = new Location("");
        cLLocation.location.setLatitude(latitude);
        cLLocation.location.setLongitude(longitude);

        return cLLocation;
    }

    public CLLocationCoordinate2D coordinate() {
        return CLLocationCoordinate2D.CLLocationCoordinate2DMake(location.getLatitude(), location.getLongitude());
    }

    /**
     * Delegates to Location.bearingTo, which gives the initial bearing toward dest in degrees east
     * of true north.
     */
    public float bearingTo(CLLocation dest) {
        return location.bearingTo(dest.location);
    }
}
