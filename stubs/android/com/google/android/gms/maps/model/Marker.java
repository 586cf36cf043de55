// Stand-in for Google Play services Maps' Marker: a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private final View view;
    private LatLng position;
    private Object tag;

    public Marker(MarkerOptions options, Collection<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = options.getPosition();
    }

    public void setPosition(LatLng latLng) { position = latLng; view.invalidate(); }
    public LatLng getPosition() { return position; }
    /** The plain drawing does not turn markers. */
    public void setRotation(float degrees) { }
    public void setTag(Object value) { tag = value; }
    public Object getTag() { return tag; }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
