// Stand-in for the Google Places SDK's AutocompletePrediction: the texts come back with the parts
// that match the typed words (word starts) in the given style.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;
import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId, primary, secondary;
    private final List<Place.Type> types;
    private final List<String> words;

    /** words: the typed words, lower case. */
    public AutocompletePrediction(String placeId, String primary, String secondary, List<Place.Type> types, List<String> words) {
        this.placeId = placeId;
        this.primary = primary;
        this.secondary = secondary;
        this.types = types;
        this.words = words;
    }

    public String getPlaceId() { return placeId; }
    public List<Place.Type> getPlaceTypes() { return types; }
    public SpannableString getPrimaryText(CharacterStyle style) { return styled(primary, style); }
    public SpannableString getSecondaryText(CharacterStyle style) { return styled(secondary, style); }

    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString s = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = 0; style != null && i < lower.length(); i++) {
            if (i > 0 && Character.isLetterOrDigit(lower.charAt(i - 1))) continue;
            int end = i;
            for (String w : words) if (lower.startsWith(w, i)) end = Math.max(end, i + w.length());
            if (end > i) s.setSpan(CharacterStyle.wrap(style), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
