/*
 * Holds a Google Maps VisibleRegion, whose latLngBounds GMSCoordinateBounds reads.
 */
package com.belvidex.location;

import com.google.android.gms.maps.model.VisibleRegion;

public class GMSVisibleRegion {

    VisibleRegion visibleRegion;
    public GMSVisibleRegion(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }
}
