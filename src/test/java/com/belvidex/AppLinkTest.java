/*
 * Follows two app links into an app that has a driver's dc and pin stored. The first link must
 * land on My Clients with the booking's client listed and the second tab chosen. The second link
 * must raise the released-booking alert while My Clients stays on top.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import com.belvidex.chastel.MyClientsViewController;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app link to a booking offered to a stored preferred driver opens My Clients on it; a released one shows the alert. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {
    /** Android starts MainActivity for the link; it restarts itself with the booking id, which is started in turn. */
    static MainActivity follow(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, view).create().get();
        // The activity that takes the link only forwards it. It finishes, and its next started
        // intent is the relaunch, which AppRunner then starts like a launch.
        assertTrue(linked.isFinishing());
        Intent relaunch = shadowOf(linked).getNextStartedActivity();
        return AppRunner.start(relaunch);
    }

    /**
     * Searches depth first, earlier children before later ones, and returns null when none is
     * found. A hidden TabLayout is passed over, but its children are still searched.
     */
    static TabLayout tabs(View view) {
        if (view instanceof TabLayout && view.isShown()) return (TabLayout) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout found = tabs(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void linkToAnOfferedBookingOpensMyClientsOnIt() throws Exception {
        AppRunner.stored("dc", "1001");
        AppRunner.stored("pin", "1234");
        MainActivity activity = follow("https://app.example/b/mTn");
        // The relaunch intent carries the booking id as a string extra.
        assertEquals("88001", activity.getIntent().getStringExtra("APP_LINK_BOOKING_ID"));
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getMainMenuNavViewController() != null
                && AppRunner.menuTop() instanceof MyClientsViewController, 30000));
        assertTrue(AppRunner.runUntil(() -> AppRunner.texts(activity.getWindow().getDecorView()).contains("Helen Marsh"), 15000));
        TabLayout tabs = tabs(activity.getWindow().getDecorView());
        // Index 1 is the second tab, whose title begins with New Bookings.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(tabs.getTabAt(1).getText().toString().startsWith("New Bookings"));

        // The second link goes through the same running app, whose state lives in statics; the
        // activity follow returns is not needed here.
        follow("https://app.example/b/mSI");
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("This booking was released back to the network earlier"), 40000));
        List<String> alert = AppRunner.alertTexts();
        assertTrue(alert.toString(), alert.contains("Booking not found"));
        assertTrue(AppRunner.menuTop() instanceof MyClientsViewController);
    }
}
