// Stand-in for Google Play services Maps' CameraUpdateFactory (newLatLng, zoomTo, newLatLngBounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((c, w, h, d) -> CameraPosition.fromLatLngZoom(latLng, c.zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h, d) -> CameraPosition.fromLatLngZoom(c.target, zoom));
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the view less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Play services throws IllegalStateException when this update is applied to a map not yet
        // laid out; here the move is computed at once, from the screen size if the view has none.
        return new CameraUpdate((c, w, h, d) -> {
            double world = Projection.worldSize(0, d);
            double west = Projection.x(bounds.southwest.longitude, world);
            double east = Projection.x(bounds.northeast.longitude, world);
            if (east < west) east += world;
            double north = Projection.y(bounds.northeast.latitude, world);
            double south = Projection.y(bounds.southwest.latitude, world);
            double zoom = Math.min(Math.log((w - 2 * padding) / (east - west)), Math.log((h - 2 * padding) / (south - north))) / Math.log(2);
            LatLng centre = new LatLng(Projection.lat((north + south) / 2, world), Projection.lng((west + east) / 2, world));
            return CameraPosition.fromLatLngZoom(centre, (float) zoom);
        });
    }
}
