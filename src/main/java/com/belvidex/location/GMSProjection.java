/*
 * Wraps a Google Maps Projection; each visibleRegion call wraps a fresh VisibleRegion read from
 * it.
 */
package com.belvidex.location;

import com.google.android.gms.maps.Projection;
import com.obbebex.foundation.NSObject;

public class GMSProjection extends NSObject {

    Projection projection;

    public GMSProjection(Projection projection) {
        this.projection = projection;
    }

    public GMSVisibleRegion visibleRegion() {
        return new GMSVisibleRegion(projection.getVisibleRegion());
    }
}
