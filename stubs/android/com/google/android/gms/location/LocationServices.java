// Stand-in for Google Play services' LocationServices (API and FusedLocationApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final Api API = new Api() {
        @Override protected void disconnected(GoogleApiClient client) {
            FusedLocationApi.removeAll(client);
        }
    };
}
