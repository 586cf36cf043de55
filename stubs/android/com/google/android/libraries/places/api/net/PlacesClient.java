// Stand-in for the Google Places SDK's PlacesClient: autocomplete and place details answered
// from the places listed in KnownPlaces; a place matches when every typed word starts one of
// its words (case-insensitive).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PlacesClient {
    private static final int MAX_PREDICTIONS = 5;

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private static List<Place.Type> types(String[] row) {
        List<Place.Type> out = new ArrayList<>();
        for (String t : row[1].split(",")) out.add(Place.Type.valueOf(t));
        return out;
    }

    /** Places whose primary text starts with the query come first, the rest in list order. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<String> typed = words(query);
        List<AutocompletePrediction> first = new ArrayList<>(), rest = new ArrayList<>();
        for (String[] row : KnownPlaces.ROWS) {
            List<String> own = words(row[2] + " " + row[3]);
            boolean all = !typed.isEmpty();
            for (String w : typed) all &= own.stream().anyMatch(o -> o.startsWith(w));
            if (all) {
                (row[2].toLowerCase(Locale.ROOT).startsWith(query) ? first : rest)
                        .add(new AutocompletePrediction(row[0], row[2], row[3], types(row), typed));
            }
        }
        first.addAll(rest);
        return Tasks.forResult(new FindAutocompletePredictionsResponse(first.subList(0, Math.min(MAX_PREDICTIONS, first.size()))));
    }

    /** Only the asked fields are filled; an unknown id fails the task. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (String[] row : KnownPlaces.ROWS) {
            if (!row[0].equals(request.getPlaceId())) continue;
            LatLng at = new LatLng(Double.parseDouble(row[4]), Double.parseDouble(row[5]));
            return Tasks.forResult(new FetchPlaceResponse(new Place(request.getPlaceFields().contains(Place.Field.LAT_LNG) ? at : null)));
        }
        // Fails with a plain Exception; the real client fails with an ApiException.
        return Tasks.forException(new Exception("NOT_FOUND: no place with id " + request.getPlaceId()));
    }
}
