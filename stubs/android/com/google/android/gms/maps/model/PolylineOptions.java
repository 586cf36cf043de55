// Stand-in for Google Play services Maps' PolylineOptions.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = Color.BLACK;

    public PolylineOptions add(LatLng point) { points.add(point); return this; }
    public PolylineOptions width(float w) { width = w; return this; }
    public PolylineOptions color(int c) { color = c; return this; }

    public List<LatLng> getPoints() { return points; }
    public float getWidth() { return width; }
    public int getColor() { return color; }
}
