// Stand-in for the Google Places SDK's Place (position and place types only).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Type { AIRPORT, ESTABLISHMENT, HOSPITAL, LOCALITY, POLITICAL, STADIUM, STREET_ADDRESS, TRAIN_STATION }

    public enum Field { LAT_LNG }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() { return latLng; }
}
