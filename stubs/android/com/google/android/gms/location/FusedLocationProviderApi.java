// Stand-in for Google Play services' FusedLocationProviderApi, fed by Android's own
// LocationManager (GPS for high accuracy, and the network provider), so a run or a test can
// give it positions.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("MissingPermission")
public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static final class Registration implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationListener listener;

        Registration(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix the providers know, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location l = manager(client).getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /**
     * Returns nothing, whereas Play services' requestLocationUpdates and removeLocationUpdates
     * return a PendingResult of Status.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        Registration r = new Registration(client, listener);
        registrations.put(listener, r);
        for (String provider : PROVIDERS) {
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY || !provider.equals(LocationManager.GPS_PROVIDER)) {
                manager(client).requestLocationUpdates(provider, request.getInterval(), 0, r, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration r = registrations.remove(listener);
        if (r != null) manager(r.client).removeUpdates(r);
    }

    void removeAll(GoogleApiClient client) {
        for (Iterator<Registration> it = registrations.values().iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.client == client) {
                manager(client).removeUpdates(r);
                it.remove();
            }
        }
    }
}
