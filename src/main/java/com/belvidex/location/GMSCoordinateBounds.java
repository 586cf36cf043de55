/*
 * Wraps a Google Maps LatLngBounds and reports its corners as CLLocationCoordinate2D values.
 * Bounds come either from a visible map region or from two points that the factory sorts into
 * corners; point1 is the south-west corner and point2 the north-east.
 */
package com.belvidex.location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.NSObject;

public class GMSCoordinateBounds extends NSObject {

    /**
     * Stays null until the region constructor or the factory sets it, and the corner accessors
     * read it.
     */
    LatLngBounds bounds;
    private GMSCoordinateBounds() {
        new LatLngBounds(new LatLng(0, 0), new LatLng(1, 1));
    }

    public GMSCoordinateBounds(GMSVisibleRegion region) {
        this.bounds = region.visibleRegion.latLngBounds;
    }

    public static GMSCoordinateBounds initWithCoordinate_coordinate(CLLocationCoordinate2D coordinate1, CLLocationCoordinate2D coordinate2) {
        GMSCoordinateBounds g = new GMSCoordinateBounds();
        LatLng latLng1 = new LatLng(coordinate1.latitude(), coordinate1.longitude());
        LatLng latLng2 = new LatLng(coordinate2.latitude(), coordinate2.longitude());

        // Orders by latitude, and puts the western longitude in the south-west corner, so the
        // result covers the area between the two points.
        double west = Math.min(latLng1.longitude, latLng2.longitude), east = Math.max(latLng1.longitude, latLng2.longitude);
        // Example: (-33.8, 151.2) and (-33.9, 151.1) give west 151.1 and east 151.2. The first
        // latitude is larger, so the else branch makes (-33.9, 151.1) the south-west corner and
        // (-33.8, 151.2) the north-east. LatLngBounds rejects a south-west latitude above the
        // north-east one, and this ordering avoids that.
        if (latLng1.latitude < latLng2.latitude) {
            g.bounds = new LatLngBounds(new LatLng(latLng1.latitude, west), new LatLng(latLng2.latitude, east));
        } else {
            g.bounds = new LatLngBounds(new LatLng(latLng2.latitude, west), new LatLng(latLng1.latitude, east));
        }

        return g;
    }

    public CLLocationCoordinate2D southWest() {
        return CLLocationCoordinate2D.CLLocationCoordinate2DMake(bounds.southwest.latitude, bounds.southwest.longitude);
    }

    public CLLocationCoordinate2D northEast() {
        return CLLocationCoordinate2D.CLLocationCoordinate2DMake(bounds.northeast.latitude, bounds.northeast.longitude);
    }

    public CLLocationCoordinate2D point1() {
        return southWest();
    }

    public CLLocationCoordinate2D point2() {
        return northEast();
    }
}
