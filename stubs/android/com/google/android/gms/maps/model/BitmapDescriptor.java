// Stand-in for Google Play services Maps' BitmapDescriptor: a marker image, which the plain drawing does not show.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
