/*
 * Signs in on a fixed 360x640 dp xhdpi screen, with SignInTest.Geocodes controlling the reverse
 * geocode results. It opens Flight Information from the side menu and checks that a fix whose
 * address lacks a postcode leaves the airport unchanged. It switches the airport with a drag on
 * the picker, then lists arrivals, filters them by search text and opens one flight's detail.
 * Finally it backs out twice and lists departures. The helpers work from the decor view: tapAt
 * finds buttons laid over labels, drag sends raw touches, logo finds a loaded image, and rows
 * drops the hour-dependent status from each row.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SignInTest.Geocodes.class)
public class FlightsTest {
    /** Taps the first clickable view after the shown text among its siblings (a button laid over its label). */
    static boolean tapAt(View v, String text) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean seen = false;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                boolean hit = c instanceof TextView && text.equals(((TextView) c).getText().toString().trim());
                // "hit" lets the label itself be the clicked view when it has a listener; "seen"
                // extends the search to the siblings after the label.
                if ((seen || hit) && c.hasOnClickListeners()) {
                    c.performClick();
                    AppRunner.run(300);
                    return true;
                }
                if (hit) seen = true;
                else if (tapAt(c, text)) return true;
            }
        }
        return false;
    }

    /**
     * Sends down at (50, 500) px, then move and up 1000 ms later at y 500 - dy, so a positive dy
     * drags upward. With dy 2000 the finger ends at y -1500, well past the top. The loop then runs
     * 1500 ms so the scroll can settle.
     */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 500 - dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 500 - dy, 0));
        AppRunner.run(1500);
    }

    /**
     * Returns the drawable of the first shown ImageView in depth-first order that has one. An
     * ImageView whose drawable is still null does not stop the search.
     */
    static Object logo(View v) {
        if (v instanceof ImageView && v.isShown()) return ((ImageView) v).getDrawable();
        Object found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = logo(((ViewGroup) v).getChildAt(i));
        return found;
    }

    /** Flight, place and time of each shown row (the status, which depends on the hour, is left out). */
    static List<String> rows(FlightListViewController list) {
        // The list's texts come four to a row. Index % 4 == 3 is the status and is dropped, so
        // three rows of 12 texts give 9, which is why the waits below expect 9.
        List<String> texts = AppRunner.texts(list.tableView.getWidget()), out = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) if (i % 4 != 3) out.add(texts.get(i));
        return out;
    }

    @Test
    public void listsArrivalsAndDeparturesFiltersAndShowsDetail() throws Exception {
        MainActivity activity = AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.run(1000);
        View decor = activity.getWindow().getDecorView();
        assertTrue(tapAt(decor, "Menu"));
        assertTrue(tapAt(decor, "Flight Information"));
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof FlightInfoViewController, 5000));
        FlightInfoViewController info = (FlightInfoViewController) AppRunner.menuTop();
        // Waits for the first airport to appear from the sign-in position.
        assertTrue(AppRunner.runUntil(() -> "Melbourne".equals(info.airportText.text()), 10000));
        // A fix whose address has no postcode leaves the airport to the user.
        SignInTest.geocodes("Mascot", "New South Wales", null);
        AppRunner.locate(-33.9399, 151.1753);
        AppRunner.run(1500);
        assertEquals("Melbourne", info.airportText.text());
        // Melbourne shows international buttons as well as domestic ones.
        assertTrue(AppRunner.texts(info.view().getWidget()).containsAll(List.of("Domestic Arrivals", "Int. Arrivals", "Int. Departures")));

        assertTrue(tapAt(decor, "Change"));
        AppRunner.run(1000);
        // Drags the picker's first column 2000 px upward to move its selection; Done then applies
        // that selection.
        drag(info.pickerView.getSubViews().get(0).getWidget(), 2000);
        assertTrue(tapAt(decor, "Done"));
        assertEquals("Sydney", info.airportText.text());
        // After the switch to Sydney, the "Int. Arrivals" text is no longer among the screen's
        // texts.
        assertFalse(AppRunner.texts(info.view().getWidget()).contains("Int. Arrivals"));

        AppRunner.tap(info.arrivalsButton);
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof FlightListViewController, 5000));
        FlightListViewController list = (FlightListViewController) AppRunner.menuTop();
        assertTrue(AppRunner.runUntil(() -> rows(list).size() == 9, 10000));
        assertEquals(List.of("QF400", "Melbourne", "07:30", "VA916", "Brisbane", "11:05", "JQ610", "Gold Coast", "16:50"), rows(list));
        ListView lv = (ListView) list.tableView.getWidget();
        // Row logos load asynchronously, so the test waits for a drawable in the first visible
        // row.
        assertTrue(AppRunner.runUntil(() -> logo(lv.getChildAt(0)) != null, 10000));

        AppRunner.type(list.searchText, "VA");
        AppRunner.run(500);
        // Typing "VA" leaves only the one row whose flight number matches.
        assertEquals(List.of("VA916", "Brisbane", "11:05"), rows(list));
        // Clicks list position 0, which after the filter is the VA row.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof FlightDetailViewController, 5000));
        FlightDetailViewController detail = (FlightDetailViewController) AppRunner.menuTop();
        assertTrue(AppRunner.runUntil(() -> ((ImageView) detail.logoImage.getWidget()).getDrawable() != null, 10000));
        List<String> card = AppRunner.texts(detail.view().getWidget());
        assertEquals(List.of("Destination", "Brisbane", "Date"), card.subList(0, 3));
        // The date is checked by pattern only: two digits, a three-letter month and a four-digit
        // year.
        assertTrue(card.get(3).matches("\\d\\d \\w{3} \\d{4}"));
        assertEquals(List.of("Time", "11:05", "Status"), card.subList(4, 7));
        // The flight number appears with a leading # somewhere in the window, outside the detail
        // view's own texts.
        assertTrue(AppRunner.texts(decor).contains("#VA916"));

        assertTrue(tapAt(decor, "Back"));
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof FlightListViewController, 5000));
        // The second Back leaves the list and returns to the airport screen, where departures are
        // opened.
        assertTrue(tapAt(decor, "Back"));
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof FlightInfoViewController, 5000));
        AppRunner.tap(info.departuresButton);
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof FlightListViewController, 5000));
        FlightListViewController deps = (FlightListViewController) AppRunner.menuTop();
        assertTrue(AppRunner.runUntil(() -> rows(deps).size() == 9, 10000));
        assertEquals(List.of("QF401", "Melbourne", "05:30", "VA921", "Brisbane", "12:40", "ZL31", "Wagga Wagga", "18:15"), rows(deps));
    }
}
