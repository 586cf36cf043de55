/*
 * Plain latitude and longitude pair with no setters, created through CLLocationCoordinate2DMake.
 */
package com.obbebex.foundation;

import android.location.Location;

public class CLLocationCoordinate2D extends NSObject {
    private double latitude;
    private double longitude;

    public static CLLocationCoordinate2D CLLocationCoordinate2DMake(double _latitude, double _longitude) {
        CLLocationCoordinate2D coordinate = new CLLocationCoordinate2D();
        coordinate.latitude = _latitude;
        coordinate.longitude = _longitude;
        return coordinate;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    /**
     * Location.distanceBetween writes the distance in meters into result[0]; widening that float
     * to double does not add precision.
     */
    public double distanceTo(CLLocationCoordinate2D to) {
        float[] result = new float[1];

        Location.distanceBetween(latitude, longitude, to.latitude(), to.longitude(), result);

        return (double) result[0];
    }

}
