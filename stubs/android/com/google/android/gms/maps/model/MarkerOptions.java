// Stand-in for Google Play services Maps' MarkerOptions.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions title(String text) { title = text; return this; }
    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public BitmapDescriptor getIcon() { return icon; }
}
