// Stand-in for Google Play services Maps' Projection: Web-Mercator mapping between the camera's
// view of the world and screen pixels (256 dp world at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double world, centreX, centreY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        world = worldSize(camera.zoom, density);
        centreX = x(camera.target.longitude, world);
        centreY = y(camera.target.latitude, world);
        this.width = width;
        this.height = height;
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double x(double lng, double world) {
        return (lng + 180) / 360 * world;
    }

    static double y(double lat, double world) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    static double lng(double x, double world) {
        return x / world * 360 - 180;
    }

    static double lat(double y, double world) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / world) * 2 * Math.PI)) - Math.PI / 2);
    }

    double screenX(LatLng p) {
        return x(p.longitude, world) - centreX + width / 2.0;
    }

    double screenY(LatLng p) {
        return y(p.latitude, world) - centreY + height / 2.0;
    }

    LatLng at(double sx, double sy) {
        return new LatLng(lat(centreY + sy - height / 2.0, world), lng(centreX + sx - width / 2.0, world));
    }

    /**
     * Bearing and tilt play no part, as the camera here holds only target and zoom, while the Maps
     * SDK's projection also follows camera rotation and tilt.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(screenX(location)), (int) Math.round(screenY(location)));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(at(0, height), at(width, 0)));
    }
}
