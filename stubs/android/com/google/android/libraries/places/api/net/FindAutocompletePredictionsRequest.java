// Stand-in for the Google Places SDK's FindAutocompletePredictionsRequest (query only).
package com.google.android.libraries.places.api.net;

public final class FindAutocompletePredictionsRequest {
    private final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public static FindAutocompletePredictionsRequest newInstance(String query) {
        return new FindAutocompletePredictionsRequest(query);
    }

    public String getQuery() { return query; }
}
