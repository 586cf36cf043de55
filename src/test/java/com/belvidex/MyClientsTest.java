/*
 * Runs one preferred driver through My Clients against the backend: both tabs load, an offer is
 * accepted and another rejected, a missed booking and a client booking are removed, and one
 * booking is released from its details. The static helpers here, also used by MyClientsErrorsTest,
 * search the window of the shared activity field, so each test sets that field first. Waits poll
 * the app with a time limit and give a boolean the test asserts, and each tap runs the app 300 ms
 * afterwards so the screen settles before the next check. Screenshots are written under
 * target/my-clients.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belvidex.chastel.ClientDetailsViewController;
import com.belvidex.chastel.MyClientsViewController;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A preferred driver's My Clients: both tabs, accept, reject, remove, details and release. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyClientsTest {
    /**
     * Set by each test from AppRunner.start and read by every helper here and in
     * MyClientsErrorsTest.
     */
    static MainActivity activity;

    static List<String> screen() {
        return AppRunner.texts(activity.getWindow().getDecorView());
    }

    static boolean shows(String... texts) {
        // Texts only count while no dialog is showing, so a list behind an open alert never
        // matches; the wait lasts up to 15 seconds.
        return AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                ? screen().containsAll(List.of(texts)) : false, 15000);
    }

    static TextView find(View view, String text) {
        // Depth-first; a hidden view and all its children are skipped, and the first whole-text,
        // case-insensitive match in child order wins. Returns null when nothing matches.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The list row that shows this client. */
    static View row(String client) {
        // Climbs from the client's text to the view whose parent is the RecyclerView, which is the
        // row; assertNotNull fails with the client's name when no shown text matches.
        View row = find(activity.getWindow().getDecorView(), client);
        assertNotNull(client, row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Taps a button in the list row that shows this client, or the row itself (id 0). */
    static void tapInRow(String client, int id) {
        // A row without a view of that id gives null from findViewById, and the click then throws.
        View row = row(client);
        (id == 0 ? row : row.findViewById(id)).performClick();
        AppRunner.run(300);
    }

    static void tapInAlert(String title, String button) {
        // Waits up to 10 seconds for the title, then clicks the named button in the latest dialog.
        assertTrue(title, AppRunner.runUntil(() -> AppRunner.alertTexts().contains(title), 10000));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        AppRunner.run(300);
    }

    @Test
    public void listsAcceptsRejectsRemovesAndReleases() throws Exception {
        activity = AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.tapText("My Clients");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof MyClientsViewController, 5000));
        // Starting state: 2 client bookings and 3 new ones, one of them a missed booking.
        assertTrue(screen().toString(), shows("Client Bookings (2)", "New Bookings (3)", "Missed booking", "Ruth Bailey",
                "REQUEST FROM HELEN MARSH", "Tullamarine", "REQUEST FROM TOM NGUYEN"));
        AppRunner.screenshot(activity, new File("target/my-clients/clients1.png"));

        // A list no taller than a row, as on a phone held sideways, scrolled to its last offer:
        // that row's countdown still runs.
        RecyclerView offers = (RecyclerView) row("Tom Nguyen").getParent();
        // The swipe layout around the offers list; a height of 300 px leaves room for about one
        // row.
        View pull = (View) offers.getParent();
        pull.getLayoutParams().height = 300;
        pull.requestLayout();
        AppRunner.run(300);
        // 5000 px is more than the list can scroll, so it stops at its end with the last offer in
        // view.
        offers.scrollBy(0, 5000);
        AppRunner.run(300);
        TextView left = row("Tom Nguyen").findViewById(R.id.timeleft_text);
        String before = left.getText().toString();
        // The countdown text must change within 10 seconds.
        assertTrue(before, AppRunner.runUntil(() -> !left.getText().toString().equals(before), 10000));
        // Height and scroll are put back so later rows are found where a full-height list shows
        // them.
        pull.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        offers.scrollBy(0, -5000);
        pull.requestLayout();
        AppRunner.run(300);

        // Accepting opens the booking's details; back in My Clients the booking has moved tabs,
        // client bookings 2 to 3 and new ones 3 to 2.
        tapInRow("Helen Marsh", R.id.accept_button);
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof ClientDetailsViewController, 10000));
        assertTrue(screen().toString(), shows("Helen Marsh", "120 Collins St, Melbourne", "Tullamarine"));
        AppRunner.screenshot(activity, new File("target/my-clients/details.png"));
        AppRunner.tapText("My Clients");
        assertTrue(screen().toString(), shows("Client Bookings (3)", "New Bookings (2)"));

        tapInRow("Tom Nguyen", R.id.reject_button);
        // Rejecting needs confirmation; new bookings drop from 2 to 1.
        tapInAlert("Are You Sure?", "Reject booking");
        assertTrue(screen().toString(), shows("Client Bookings (3)", "New Bookings (1)"));
        // The missed booking is removed without a confirmation alert, leaving the tab empty.
        tapInRow("Ruth Bailey", R.id.delete_button);
        assertTrue(screen().toString(), shows("New Bookings (0)", "No new bookings yet"));

        ((View) find(activity.getWindow().getDecorView(), "Client Bookings (3)").getParent()).performClick();
        // After the tab switch, removing a client booking takes the count from 3 to 2.
        tapInRow("Grace Lim", R.id.delete_button);
        assertTrue(screen().toString(), shows("Client Bookings (2)", "Omar Haddad", "Helen Marsh"));
        tapInRow("Helen Marsh", 0);
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof ClientDetailsViewController, 10000));
        AppRunner.tapText("Release booking");
        tapInAlert("Are You Sure?", "Release booking");
        // Releasing from the details returns to My Clients with one booking left.
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof MyClientsViewController, 10000));
        assertTrue(screen().toString(), shows("Client Bookings (1)", "Omar Haddad"));
        assertFalse(screen().contains("Helen Marsh"));
        AppRunner.screenshot(activity, new File("target/my-clients/clients2.png"));
    }
}
