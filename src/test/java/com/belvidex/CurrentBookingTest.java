/*
 * Exercises Current Booking for a booking with neither proof of age nor a delivery photo, from
 * sign-in to completion. Static fields carry state between steps: opens reads activity and the
 * last fix set by locate, and checks the map's markers and route and the details texts against the
 * booking. The test then switches tabs, opens the full notes, and moves the passenger and the car
 * through booking updates and location fixes. It cuts the maps gateway to see the route dropped
 * and redrawn, and completes the booking on the backend to reach Past Trips.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belvidex.facade.DriverApi;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NotificationCenter;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The Current Booking screen of a plain booking: map, details, notes, and the end of the booking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CurrentBookingTest {
    static MainActivity activity;
    /**
     * The last fix given to the device, which opens compares with the car marker, so every move
     * here must go through locate.
     */
    static double lat, lng;

    static void locate(double lat, double lng) {
        CurrentBookingTest.lat = lat;
        CurrentBookingTest.lng = lng;
        AppRunner.locate(lat, lng);
    }

    /** Taps the shown view with this text, or the next button laid over it (a tile, a menu row). */
    static void tapText(View root, String text) {
        TextView label = MainMenuTest.find(root, text);
        assertNotNull(text, label);
        View button = label.hasOnClickListeners() ? label : null;
        ViewGroup parent = (ViewGroup) label.getParent();
        int at = parent.indexOfChild(label), n = parent.getChildCount();
        // Unlike AppRunner.tapText, this takes the first clickable shown sibling after the label,
        // wrapping round, with no check that it covers the label. A label at index 2 of 4 children
        // tries 3, then 0, then 1.
        for (int i = 1; i < n && button == null; i++) {
            View v = parent.getChildAt((at + i) % n);
            if (v.hasOnClickListeners() && v.isShown()) button = v;
        }
        assertNotNull("no button over " + text, button);
        button.performClick();
        AppRunner.run(300);
    }

    static View screen() {
        return activity.getWindow().getDecorView();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses, and setAccessible
     * lets it read private fields of the map internals.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String backend(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.backendUrl + path).openConnection();
        c.setRequestMethod(method);
        // The \A delimiter makes the whole response body one token.
        try (Scanner s = new Scanner(c.getInputStream()).useDelimiter("\\A")) {
            return s.next();
        }
    }

    static void assertAt(LatLng at, double lat, double lng) {
        // A tolerance of 1e-9 asks for the same coordinate, not a nearby one.
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    /** Opens Current Booking from the main menu and checks the map and the details panel against the booking. */
    static CurrentBookingViewController opens(long bookingId, String account, String order, String from, String to) throws Exception {
        // The id is cast to int and boxed as Integer, because a Long never equals an Integer. The
        // wait ends once the app's active booking is this one.
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().activeBooking != null
                && AppDelegate.instance().activeBooking.object_forKey("DispatchBookingId").equals((int) bookingId), 20000));
        tapText(screen(), "Current Booking");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof CurrentBookingViewController, 5000));
        CurrentBookingViewController cb = (CurrentBookingViewController) AppRunner.menuTop();
        NSDictionary booking = cb.booking;

        // Reads the map view's private marker list and polyline map, and the wait below polls
        // these same objects.
        Object map = field(cb.mapView, "googleMap");
        List<Marker> markers = (List<Marker>) field(map, "markers");
        Map<?, PolylineOptions> lines = (Map<?, PolylineOptions>) field(map, "polylines");
        // Expects two markers, the car and the passenger, and one route.
        assertTrue(AppRunner.runUntil(() -> markers.size() == 2 && lines.size() == 1, 20000));
        double plat = (double) booking.object_forKey("PassengerLatitude"), plng = (double) booking.object_forKey("PassengerLongitude");
        LatLng car = cb.currentLocationMarker.getMarker().getPosition();
        assertAt(car, lat, lng);
        assertAt(cb.passengerMarker.getMarker().getPosition(), plat, plng);
        // Asks the backend's directions endpoint for the route from passenger to car, and requires
        // the drawn line to match it point for point, in order.
        JSONArray route = new JSONObject(backend("GET", "/maps/v1/directions?origin=" + plat + "," + plng
                + "&destination=" + car.latitude + "," + car.longitude + "&key=k")).getJSONArray("polyline");
        List<LatLng> drawn = lines.values().iterator().next().getPoints();
        assertEquals(route.length(), drawn.size());
        for (int i = 0; i < route.length(); i++)
            assertAt(drawn.get(i), route.getJSONObject(i).getDouble("lat"), route.getJSONObject(i).getDouble("lng"));

        List<String> texts = AppRunner.texts(screen());
        // RequestedOn is a UTC local time, shown in Melbourne time as hh:mm a dd/MM/yyyy in the
        // default locale.
        String requested = LocalDateTime.parse(booking.object_forKey("RequestedOn").toString()).atZone(ZoneOffset.UTC)
                .withZoneSameInstant(ZoneId.of("Australia/Melbourne")).format(DateTimeFormatter.ofPattern("hh:mm a dd/MM/yyyy", Locale.getDefault()));
        // Each value must be one whole shown text, not part of one.
        for (String v : new String[] {account, order, String.valueOf(bookingId), requested, (String) booking.object_forKey("Price"), from, to})
            assertTrue(v + " in " + texts, texts.contains(v));
        return cb;
    }

    /** Moves the car, and once its marker follows, a booking update redraws the route. */
    static void driveTo(CurrentBookingViewController cb, double lat, double lng, NSDictionary update) {
        AppRunner.run(2000); // fixes come at most every 2 s
        locate(lat, lng);
        // The update is posted only after the marker has followed, so the redraw starts from the
        // new car position.
        assertTrue(AppRunner.runUntil(() -> cb.currentLocationMarker.position().latitude() == lat, 10000));
        NotificationCenter.Default().postNotification(DriverApi.Companion.getGOT_ACTIVE_BOOKING_NOTIFICATION(), update, null);
    }

    /** Starts the app on the sign-in screen with the device at the car's position. */
    static MainActivity start(double lat, double lng) throws Exception {
        activity = AppRunner.start(null);
        // The wait's result is not checked; locate comes after it.
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        locate(lat, lng);
        return activity;
    }

    @Test
    public void showsMapDetailsNotesAndTheEndOfTheBooking() throws Exception {
        start(-37.82, 144.97);
        assertTrue(AppRunner.signIn("1001", "1234"));
        CurrentBookingViewController cb = opens(77017, "ACC-2201", "ORD-55017", "Melbourne", "South Yarra");
        // A plain booking shows neither proof of age nor the delivery photo container.
        assertFalse(cb.activeBookingDetails.proofOfAge.isShown() || cb.activeBookingDetails.podContainer.isShown());
        tapText(screen(), "Map");
        // On the Map tab the details are hidden, so their texts are not shown.
        assertFalse(AppRunner.texts(screen()).contains("ACC-2201"));
        AppRunner.screenshot(activity, new File("target/current-booking/map.png"));
        tapText(screen(), "Details");
        assertTrue(AppRunner.texts(screen()).contains("ACC-2201"));

        String notes = (String) cb.booking.object_forKey("DriverNote");
        cb.activeBookingDetails.driverNotes.performClick();
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof DriverNotes, 5000));
        AppRunner.run(300);
        assertTrue(AppRunner.texts(screen()).contains(notes));
        activity.onBackPressed();
        // Back must return to the very same controller, not a new one.
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() == cb, 5000));

        // A booking update puts the passenger on the way: the marker moves there and the route starts there.
        Map<?, PolylineOptions> lines = (Map<?, PolylineOptions>) field(field(cb.mapView, "googleMap"), "polylines");
        List<LatLng> route = lines.values().iterator().next().getPoints();
        // The midpoint of the route drawn so far becomes the passenger's new position.
        LatLng on = route.get(route.size() / 2);
        NSMutableDictionary update = new NSMutableDictionary();
        NSArray<?> keys = cb.booking.allKeys();
        // Copies every key of the current booking, so the update differs only in the passenger's
        // coordinates.
        for (int i = 0; i < keys.count(); i++) update.setObject(cb.booking.object_forKey(keys.objectAtIndex(i)), keys.objectAtIndex(i));
        update.setObject(on.latitude, "PassengerLatitude");
        update.setObject(on.longitude, "PassengerLongitude");
        NotificationCenter.Default().postNotification(DriverApi.Companion.getGOT_ACTIVE_BOOKING_NOTIFICATION(), update, null);
        // The route is redrawn as a single line that now begins at the passenger.
        assertTrue(AppRunner.runUntil(() -> on.equals(cb.passengerMarker.getMarker().getPosition()) && lines.size() == 1
                && on.equals(lines.values().iterator().next().getPoints().get(0)), 5000));

        // The car leaves the route while the maps gateway is unreachable: no route. Once it answers again, the next move draws one.
        String gateway = AppSettings.instance().mapsGatewayUrl();
        // Points the stored gateway setting at an unreachable address; the value read on the line
        // above is put back afterwards.
        AppRunner.stored("mapsGatewayUrl", "http://127.0.0.1:1");
        driveTo(cb, -37.83, 144.95, update);
        // With the gateway down, the old route is removed rather than kept.
        assertTrue(AppRunner.runUntil(lines::isEmpty, 10000));
        AppRunner.stored("mapsGatewayUrl", gateway);
        driveTo(cb, -37.8215, 144.9712, update);
        assertTrue(AppRunner.runUntil(() -> lines.size() == 1, 10000));

        // This time the position is checked on the map marker itself, where driveTo used the
        // controller's marker position.
        locate(-37.8215, 144.9712);
        assertTrue(AppRunner.runUntil(() -> cb.currentLocationMarker.getMarker().getPosition().latitude == -37.8215, 10000));

        // The booking is completed on the backend, not in the app, and the app must still raise
        // the completed alert.
        backend("POST", "/control/bookings/77017/complete");
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Booking has been completed"), 20000));
        tapText(dialog(), "OK");
        // Tapping OK on that alert leads to Past Trips.
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof PastTripsViewController, 5000));
    }
}
