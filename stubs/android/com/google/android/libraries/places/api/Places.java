// Stand-in for the Google Places SDK's Places entry point (createClient only).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    /**
     * Works without Places.initialize; the real createClient throws without it.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
