package com.belvidex.getaddress;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.obbebex.foundation.AndroidContext;

import java.util.Collections;
import java.util.List;

/**
 * Address suggestions and their positions from the Places client. Results arrive on the main
 * thread; a failed look-up calls no listener.
 */
public class GoogleLocationHelper {

    public enum AddressType {UNSPECIFIED, PICKUP, DESTINATION}

    public interface Listener {
        void onResult(List<AutocompletePrediction> places);
    }

    public interface OnLatLngListener {
        void onResult(LatLng latLng);
    }

    /**
     * The client is built from the current activity. Places must already be initialized, or
     * createClient throws.
     */
    private final PlacesClient placesClient = Places.createClient(AndroidContext.activity());

    /**
     * Both ends search the same places, so the type only names the end being searched for.
     */
    public void search(String query, AddressType type, final Listener listener) {
        // Each call sends its own request, so a reply to an earlier query can still arrive after a
        // later one. The type is not sent.
        placesClient.findAutocompletePredictions(FindAutocompletePredictionsRequest.newInstance(query))
                .addOnSuccessListener(response -> listener.onResult(response.getAutocompletePredictions()));
    }

    public void getPlaceDetails(String placeId, final OnLatLngListener listener) {
        // Only LAT_LNG is requested, so the other fields of the returned Place are not filled.
        placesClient.fetchPlace(FetchPlaceRequest.newInstance(placeId, Collections.singletonList(Place.Field.LAT_LNG)))
                .addOnSuccessListener(response -> listener.onResult(response.getPlace().getLatLng()));
    }
}
