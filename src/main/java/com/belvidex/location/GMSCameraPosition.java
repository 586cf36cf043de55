/*
 * Holds a map camera target coordinate and a zoom level. The constructor is private, so the static
 * factory is the only way to build one.
 */
package com.belvidex.location;

import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.NSObject;

public class GMSCameraPosition extends NSObject {

    CLLocationCoordinate2D target;
    float zoom;

    private GMSCameraPosition() {

    }

    /**
     * For example, cameraWithLatitude(-33.87, 151.21, 14) gives latitude() -33.87, longitude()
     * 151.21 and zoom() 14.
     */
    public static GMSCameraPosition cameraWithLatitude(double latitude, double longitude, float zoom) {
        GMSCameraPosition position = new GMSCameraPosition();
        position.target = CLLocationCoordinate2D.CLLocationCoordinate2DMake(latitude, longitude);
        position.zoom = zoom;
        return position;
    }

    public double latitude() {
        return target.latitude();
    }

    public double longitude() {
        return target.longitude();
    }

    public float zoom() {
        return zoom;
    }

    public CLLocationCoordinate2D target() {
        return target;
    }

}
