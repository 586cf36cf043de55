/*
 * Checks that trip and logon times show in Melbourne time while the device's zone is Brisbane,
 * which differs from Melbourne only in daylight saving. melbourne() builds each expected text for
 * PastTripsTest and PastLoginsTest too: it reads a UTC server time and formats it in the Melbourne
 * zone. The test compares the third trip of the data, shown in row 1, in the list and in its
 * details, then goes back to the main menu and checks the first past logon.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.obbebex.foundation.NSDictionary;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server times are UTC and show in Melbourne time, daylight saving included, whatever zone the phone is set to. */
@RunWith(RobolectricTestRunner.class)
public class PastTimesInMelbourneTest {
    /** The UTC server time as Melbourne shows it, in the given pattern. */
    static String melbourne(String utc, String pattern) throws Exception {
        // Server times carry milliseconds and no zone and are read as UTC: a UTC time of 03:30
        // formats as 02:30 PM while Melbourne is on +11:00 and 01:30 PM on +10:00.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat(pattern);
        out.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));
        return out.format(in.parse(utc));
    }

    @Test
    public void phoneInBrisbaneShowsMelbourneTimes() throws Exception {
        // Brisbane keeps +10:00 all year while Melbourne is on +11:00 in summer.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Brisbane"));
        // The default zone is set before the app starts, so any formatting the app does in the
        // device's zone would show Brisbane times.
        MainActivity activity = AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));

        AppRunner.tapText("Past Trips");
        PastTripsViewController trips = PastTripsTest.openTrips();
        // Data item 2 shows in row 1, since the list shows the data newest first, row i being item
        // 3 − i.
        NSDictionary trip = (NSDictionary) trips.data.objectAtIndex(2);
        String picked = (String) trip.object_forKey("PickedUpOn");
        // The row's first two texts are its date and time.
        assertEquals(Arrays.asList(melbourne(picked, "dd MMM yy"), melbourne(picked, "hh:mm a")), PastTripsTest.row(trips, 1).subList(0, 2));
        PastTripsDetailViewController detail = PastTripsTest.openRow(trips, 1);
        String pattern = "hh:mm a dd/MM/yyyy";
        // The details show request, pickup and drop-off times with one pattern.
        assertEquals(melbourne((String) trip.object_forKey("RequestedOn"), pattern), detail.pastTripDetails.requestTime.getText().toString());
        assertEquals(melbourne(picked, pattern), detail.pastTripDetails.pickupTime.getText().toString());
        assertEquals(melbourne((String) trip.object_forKey("CompletedOn"), pattern), detail.pastTripDetails.dropoffTime.getText().toString());
        activity.onBackPressed();
        // Back once to the list, which must show its four rows again, then back again to the main
        // menu.
        PastTripsTest.openTrips();
        activity.onBackPressed();
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof MainMenu, 5000));
        AppRunner.run(500);

        AppRunner.tapText("Menu");
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        AppRunner.tapText("Past Logins");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof PastLoginsViewController, 5000));
        PastLoginsViewController logins = (PastLoginsViewController) AppRunner.menuTop();
        assertTrue(AppRunner.runUntil(() -> ((ListView) logins.tableView.getWidget()).getChildCount() > 0, 10000));
        NSDictionary logon = (NSDictionary) logins.data.objectAtIndex(0);
        String on = (String) logon.object_forKey("LogonTime"), off = (String) logon.object_forKey("LogoffTime");
        // Row 0's texts match data item 0.
        assertEquals(Arrays.asList(logon.object_forKey("CarNumber").toString(), "Logon", melbourne(on, "dd MMM yyyy"), melbourne(on, "hh:mm a"),
                "Logoff", melbourne(off, "dd MMM yyyy"), melbourne(off, "hh:mm a")),
                AppRunner.texts(((ListView) logins.tableView.getWidget()).getChildAt(0)));
    }
}
