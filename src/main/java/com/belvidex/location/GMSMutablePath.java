/*
 * An ordered list of coordinates used as a polyline path; points are appended and read back in the
 * order they were added.
 */
package com.belvidex.location;

import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;

public class GMSMutablePath extends NSObject {

    NSMutableArray coordinates = new NSMutableArray();
    public GMSMutablePath() {

    }

    public static GMSMutablePath path() {
        return new GMSMutablePath();
    }

    public void addCoordinate(CLLocationCoordinate2D coordinate) {
        coordinates.addObject(coordinate);
    }

    public void addLatLng(double latitude, double longitude) {
        coordinates.addObject(CLLocationCoordinate2D.CLLocationCoordinate2DMake(latitude, longitude));
    }

    /**
     * Returns the live array rather than a copy, so later additions show through it.
     */
    public NSArray coordinates() {return coordinates;}

}
