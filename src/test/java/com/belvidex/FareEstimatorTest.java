/*
 * Drives the Fare Estimator screen through a whole session. It signs in at a known device position
 * and waits for the pickup address and its map marker. It then picks destinations by typing into
 * the suburb search and selecting a suggestion row. Each shown estimate is compared with a fare
 * fetched straight from the backend for the same two points. Markers and the route are read from
 * the map's private fields through reflection. The field fe is assigned once the screen is on top,
 * and the helpers markers, estimate and choose all read it, so they work only after that
 * assignment.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.uikit.UITextField;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fare Estimator: pickup from the device position, destination search, the backend's fare, the route, the ✕ labels. */
@RunWith(RobolectricTestRunner.class)
public class FareEstimatorTest {
    /**
     * The screen under test, assigned once the estimator is the menu's top controller.
     */
    FareEstimatorViewController fe;

    /** Focuses the field and types key by key. */
    static void typeKeys(UITextField f, String s) {
        EditText e = (EditText) f.getWidget();
        e.requestFocus();
        for (char c : s.toCharArray()) {
            e.append(String.valueOf(c));
            AppRunner.run(100);
        }
    }

    @SuppressWarnings("unchecked")
    <T> T mapField(String name) throws Exception {
        return (T) CurrentBookingTest.field(fe.gmapView.googleMap, name);
    }

    /**
     * Keeps the map's marker order, so the tests can compare against List.of in order: pickup
     * first, then destination.
     */
    List<LatLng> markers() throws Exception {
        List<LatLng> out = new ArrayList<>();
        for (Marker m : this.<List<Marker>>mapField("markers")) out.add(m.getPosition());
        return out;
    }

    /** What the backend answers for a fare between two points, in whole dollars. */
    static int backendFare(LatLng a, LatLng b) throws Exception {
        // Builds the fixed-fare query from both points and uses the current time as the departure
        // time, the same request the screen's estimate is compared against.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.backendUrl + "/api/2/fare/fixed?pickupLatitude=" + a.latitude
                + "&pickupLongitude=" + a.longitude + "&dropoffLatitude=" + b.latitude + "&dropoffLongitude=" + b.longitude
                + "&departureTime=" + System.currentTimeMillis()).openConnection();
        // Basic authentication uses the same driver number and PIN the test signs in with.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("1001:1234".getBytes()));
        // Takes the digits of the first TotalAmount found inside the Sedan object. The pattern
        // `[^}]*` stops at the first closing brace, so the amount must come before any nested
        // object.
        Matcher m = Pattern.compile("\"Sedan\": \\{[^}]*\"TotalAmount\": (\\d+)").matcher(new String(c.getInputStream().readAllBytes()));
        assertTrue(m.find());
        // Integer division drops the cents: a TotalAmount of 4575 gives 45.
        return Integer.parseInt(m.group(1)) / 100;
    }

    String estimate() {
        return fe.estimateLabel.text();
    }

    /**
     * Types the prefix and waits until the suggestion table is visible and shows the place. It
     * then finds that place's row index in fe.places and selects the row through the table's
     * delegate method. It waits for a dollar amount in the estimate and returns the drop-off
     * coordinates the screen stored.
     */
    LatLng choose(String typed, String place) throws Exception {
        typeKeys(fe.suburbText, typed);
        assertTrue(AppRunner.runUntil(() -> !fe.suburbTable.hidden() && AppRunner.texts(fe.suburbTable.getWidget()).contains(place), 5000));
        int row = 0;
        while (!fe.places.get(row).getPrimaryText(null).toString().equals(place)) row++;
        fe.suburbTable.didSelectRowAtIndexPath(NSIndexPath.indexPathWithIndex(row));
        assertTrue(AppRunner.runUntil(() -> estimate().contains("$"), 10000));
        return new LatLng(fe.dropOffLocation.latitude(), fe.dropOffLocation.longitude());
    }

    @Test
    public void estimatesFareBetweenDevicePositionAndChosenPlaces() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        AppRunner.locate(-37.8003, 144.9838);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.run(1000);
        AppRunner.tapText("Fare Estimator");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop()
                instanceof FareEstimatorViewController, 5000));
        fe = (FareEstimatorViewController) AppRunner.menuTop();

        // The pickup is the data's address nearest the device: 10 Smith St, Fitzroy (-37.8, 144.984).
        assertTrue(AppRunner.runUntil(() -> fe.pickupAddrText.text().equals("10 Smith St, Fitzroy"), 10000));
        LatLng pickup = new LatLng(-37.8, 144.984);
        // Reflection in markers() can throw while the map is still being set up; the lambda counts
        // that as "not yet" and keeps waiting.
        assertTrue(AppRunner.runUntil(() -> { try { return markers().contains(pickup); } catch (Exception e) { return false; } }, 5000));
        assertEquals("Fare Estimate:", estimate());

        LatLng station = choose("Flinders S", "Flinders Street Station");
        // LatLng equality compares the doubles exactly, so the chosen place must resolve to
        // exactly these coordinates.
        assertEquals(new LatLng(-37.8183, 144.9671), station);
        assertEquals("Fare Estimate: $" + backendFare(pickup, station), estimate());
        assertEquals(List.of(pickup, station), markers());
        // Waits for exactly one polyline, so a route drawn twice would fail here.
        assertTrue(AppRunner.runUntil(() -> { try { return this.<Map<?, ?>>mapField("polylines").size() == 1; } catch (Exception e) { return false; } }, 5000));
        PolylineOptions route = (PolylineOptions) this.<Map<?, ?>>mapField("polylines").values().iterator().next();
        assertEquals(Color.parseColor("#F58200"), route.getColor());
        assertEquals(pickup, route.getPoints().get(0));
        assertEquals(station, route.getPoints().get(route.getPoints().size() - 1));
        // Kept so the second destination can be shown to give a different estimate.
        String first = estimate();

        // The ✕ beside the destination clears it: its marker, the route and the estimate go.
        fe.dropoffCross.widget.performClick();
        // The clear happens on the UI loop, so the loop runs before the fields are checked.
        AppRunner.run(300);
        assertEquals("", fe.suburbText.text());
        assertEquals("Fare Estimate:", estimate());
        assertEquals(List.of(pickup), markers());
        assertEquals(0, this.<Map<?, ?>>mapField("polylines").size());

        LatLng airport = choose("Melbourne Air", "Melbourne Airport");
        assertEquals("Fare Estimate: $" + backendFare(pickup, airport), estimate());
        // A different amount shows that the estimate was recomputed rather than left over from the
        // first destination.
        assertTrue(!first.equals(estimate()));
        assertEquals(List.of(pickup, airport), markers());

        // The device moves to another address and reports two fixes: the pickup, its marker and the fare follow, one route is drawn.
        LatLng richmond = new LatLng(-37.819, 144.999);
        // Two identical fixes are sent; the later check for a single polyline shows that a
        // repeated fix does not stack a second route.
        for (int i = 0; i < 2; i++) {
            android.location.Location fix = new android.location.Location("gps");
            fix.setLatitude(richmond.latitude);
            fix.setLongitude(richmond.longitude);
            fe.gmapView.onLocationUpdate(fix);
        }
        assertTrue(AppRunner.runUntil(() -> fe.pickupAddrText.text().equals("210 Bridge Rd, Richmond"), 10000));
        // Gives the recomputed fare and the redrawn route time to settle after the pickup address
        // changes.
        AppRunner.run(3000);
        assertEquals("Fare Estimate: $" + backendFare(richmond, airport), estimate());
        assertEquals(List.of(richmond, airport), markers());
        assertEquals(1, this.<Map<?, ?>>mapField("polylines").size());
        assertFalse(AppRunner.alertTexts().contains("Please select valid map location"));

        // The ✕ beside the pickup clears the pickup's marker and the estimate.
        fe.pickupCross.widget.performClick();
        AppRunner.run(300);
        assertEquals("", fe.pickupAddrText.text());
        assertEquals("Fare Estimate:", estimate());
        // Only the destination marker is left, so the list now holds just the airport.
        assertEquals(List.of(airport), markers());
    }
}
