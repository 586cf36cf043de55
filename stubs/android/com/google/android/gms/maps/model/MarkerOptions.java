// Stand-in for Google Play services Maps' MarkerOptions.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    /** The plain drawing shows neither title nor icon. */
    public MarkerOptions title(String text) { return this; }
    public MarkerOptions icon(BitmapDescriptor descriptor) { return this; }

    public LatLng getPosition() { return position; }
}
