/*
 * Checks, through Robolectric and the running backend, how My Clients answers taps on offers and
 * bookings that the server has already changed. Each case first changes the server with backend(),
 * then taps in the app, waits for the alert with alert(), dismisses it with ok() and checks the
 * lists again. Finding and tapping go through MyClientsTest's static helpers, which search the
 * window of its shared activity field, so that field is set before any of them runs. One reload is
 * pointed at a local server that answers with HTML, and the stored base URL is put back before the
 * test goes on.
 */
package com.belvidex;

import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.belvidex.chastel.ClientDetailsViewController;
import com.belvidex.chastel.MyClientsViewController;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Offers and bookings that changed on the server since the list was loaded: the code's "Booking not found" alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class MyClientsErrorsTest {
    /** The backend as another device of the same driver, or its clock, changes it. */
    static void backend(String path, String body) throws Exception {
        // Posts straight to the backend and not through the app, so the app still holds its old
        // copy of the list.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.backendUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Basic credentials of the same driver the test signs in as, so the change lands on that
        // driver's bookings.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("1001:1234".getBytes()));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes());
        }
        // Reading the reply makes the call wait until the server has applied the change;
        // HttpURLConnection throws here on an error status, which fails the test.
        c.getInputStream().readAllBytes();
    }

    static boolean alert(String... texts) {
        // True once every given text is among the alert's texts, in any order and alongside
        // others, within 15 seconds.
        return AppRunner.runUntil(() -> AppRunner.alertTexts().containsAll(List.of(texts)), 15000);
    }

    static void ok() {
        // The OK button is matched case-insensitively in the latest dialog; the 300 ms run lets
        // the screen react to the dismissal.
        MyClientsTest.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        AppRunner.run(300);
    }

    /** What the pull gesture ends in (Robolectric does not run the spinner's animation that calls it). */
    static void pullToRefresh(View list) throws Exception {
        // The list's parent must be the SwipeRefreshLayout whose private listener is read here, or
        // the cast fails.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
    }

    @Test
    public void changedBookingsShowBookingNotFound() throws Exception {
        // Stored in MyClientsTest.activity because screen(), find() and row() there search this
        // activity's window.
        MyClientsTest.activity = AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.tapText("My Clients");
        assertTrue(MyClientsTest.shows("Client Bookings (2)", "New Bookings (3)", "REQUEST FROM HELEN MARSH"));

        // Offer PD-4001 expires on the server while its row still shows an Accept button.
        backend("/control/offers/PD-4001/expire", "");
        MyClientsTest.tapInRow("Helen Marsh", R.id.accept_button);
        assertTrue(AppRunner.alertTexts().toString(),
                alert("Booking not found", "This booking was expired and was deleted from your list earlier"));
        ok();
        // The count stays at 3: the row turns into a missed booking instead of leaving the list.
        assertTrue(MyClientsTest.screen().toString(), MyClientsTest.shows("New Bookings (3)", "Missed booking", "Helen Marsh"));
        assertTrue(!MyClientsTest.screen().contains("REQUEST FROM HELEN MARSH"));

        backend("/api/driver/driver-accept", "{\"booking_id\": \"PD-4002\"}");
        MyClientsTest.tapInRow("Tom Nguyen", R.id.accept_button);
        assertTrue(AppRunner.alertTexts().toString(), alert("Booking not found"));
        ok();
        // The offer accepted elsewhere leaves New Bookings (3 to 2), but Client Bookings still
        // shows 2 until a reload.
        assertTrue(MyClientsTest.shows("Client Bookings (2)", "New Bookings (2)"));
        ((View) MyClientsTest.find(MyClientsTest.activity.getWindow().getDecorView(), "Client Bookings (2)").getParent()).performClick();
        AppRunner.run(500);
        View list = MyClientsTest.find(MyClientsTest.activity.getWindow().getDecorView(), "Omar Haddad");
        while (list.getId() != R.id.bookings_list_view) list = (View) list.getParent();
        pullToRefresh(list);
        // The reload brings in the booking accepted elsewhere, taking the count from 2 to 3.
        assertTrue(MyClientsTest.screen().toString(), MyClientsTest.shows("Client Bookings (3)", "Tom Nguyen"));

        // A reload answered with a page that is not JSON, as from a proxy, ends in an alert.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port; a length of 0 sends the body chunked.
        proxy.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("<html>Service unavailable</html>".getBytes());
            x.close();
        });
        proxy.start();
        // The next reload reads this stored base URL and so reaches the local server.
        AppRunner.stored("baseUrl", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/api");
        pullToRefresh(list);
        assertTrue(AppRunner.alertTexts().toString(), alert("Unable to Connect"));
        // Put back so later calls reach the backend again.
        AppRunner.stored("baseUrl", AppRunner.backendUrl + "/api");
        proxy.stop(0);
        ok();

        // Id 0 taps the row itself, which opens the booking's details.
        MyClientsTest.tapInRow("Omar Haddad", 0);
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof ClientDetailsViewController, 10000));
        // Released on the server first, so the app's own release then finds nothing.
        backend("/api/driver/release-booking", "{\"booking_id\": \"PD-3985\"}");
        AppRunner.tapText("Release booking");
        MyClientsTest.tapInAlert("Are You Sure?", "Release booking");
        assertTrue(AppRunner.alertTexts().toString(), alert("Booking not found", "This booking was released back to the network earlier"));
        assertTrue(AppRunner.menuTop() instanceof ClientDetailsViewController);
    }
}
