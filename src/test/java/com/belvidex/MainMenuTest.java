/*
 * Stores a driver number and PIN, starts the app at a device position and waits for the main menu;
 * no sign-in step is run. It checks the status labels, the avatar's scale type and its saved file,
 * and the booking container's colour once an active booking arrives. It then checks that Passenger
 * Connect changes colour after the device moves, and that tapping it dials. Next it opens each
 * tile and each side-menu screen through opens, which taps, checks the controller type and presses
 * back. tapText finds a shown label and clicks it, or clicks the clickable sibling covering its
 * centre. The static activity is set at start and is used by all the helpers.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.belvidex.chastel.MyClientsViewController;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed-in driver with a booking: status labels, avatar, the booking poll, the tiles and the side menu rows. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Set when the app starts; the helpers search its decor view.
     */
    static MainActivity activity;

    /** Taps the button laid over the label showing the text, as a user taps a tile or a menu row. */
    static void tapText(String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Clicks the label if it has a listener itself. Otherwise it clicks a shown, clickable sibling
     * whose bounds contain the label's centre. Both are measured in the parent's coordinates, so
     * they compare directly: a label at 0..100 by 0..40 has centre (50, 20), and any clickable
     * sibling covering that point qualifies.
     */
    static void tapText(View root, String text) {
        TextView label = find(root, text);
        assertNotNull(text, label);
        if (label.hasOnClickListeners()) {
            label.performClick();
            AppRunner.run(200);
            return;
        }
        ViewGroup parent = (ViewGroup) label.getParent();
        int x = (label.getLeft() + label.getRight()) / 2, y = (label.getTop() + label.getBottom()) / 2;
        // Children are checked from last to first because later children draw over earlier ones,
        // so the button on top wins.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child != label && child.hasOnClickListeners() && child.isShown()
                    && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                child.performClick();
                AppRunner.run(200);
                return;
            }
        }
        throw new AssertionError("no button over " + text);
    }

    /**
     * Skips every subtree that is not shown and needs an exact, untrimmed match, which is why "
     * My Clients" keeps its two leading spaces. Children are searched from last to first, so the
     * topmost matching label is found first.
     */
    static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens a screen from the main menu, checks its controller and goes back. */
    static void opens(String text, Class<?> screen, boolean fromSideMenu) {
        if (fromSideMenu) {
            tapText("Menu");
            assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        }
        tapText(text);
        // The failure message names the controller that actually ended up on top.
        assertTrue(text + " -> " + AppRunner.menuTop(), AppRunner.runUntil(() -> screen.isInstance(AppRunner.menuTop()), 5000));
        activity.onBackPressed();
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof MainMenu, 5000));
        AppRunner.run(500);
    }

    @Test
    public void showsStatusBookingAndOpensEveryScreen() throws Exception {
        AppRunner.stored("dc", "1001");
        AppRunner.stored("pin", "1234");
        activity = AppRunner.start(null);
        AppRunner.locate(-37.8400, 144.9930);
        // The stored credentials let start-up reach the main menu on its own; 20 s covers sign-in
        // and loading.
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getMainMenuNavViewController() != null
                && AppRunner.menuTop() instanceof MainMenu, 20000));
        MainMenu menu = (MainMenu) AppRunner.menuTop();
        // The avatar fills its square, keeping its aspect.
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) menu.imageView.getWidget()).getScaleType());
        assertTrue(AppRunner.runUntil(() -> "MT1042".equals(menu.carNumberLabel.text()), 10000));
        assertEquals("12", menu.areaLabel.text());
        assertEquals("Hired", menu.statusLabel.text());
        assertFalse("-".equals(menu.demandLabel.text()));
        // The avatar is also written to disk at the path AppSettings gives.
        assertTrue(AppRunner.runUntil(() -> new File(AppSettings.instance().avatarPath()).exists(), 10000));

        // The active booking arrives through a poll, so the test waits for it before checking the
        // container colour.
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().activeBooking != null, 15000));
        AppRunner.run(300);
        assertEquals(0xFF1ABC9C, ((ColorDrawable) menu.currentBookingContainer.getWidget().getBackground()).getColor());
        assertTrue(AppRunner.texts(activity.getWindow().getDecorView()).contains("  My Clients"));
        // Passenger Connect starts in another colour and changes only after the device moves to
        // the second position.
        assertNotEquals(0xFF2ECC71, ((ColorDrawable) menu.passengerConnectContainer.getWidget().getBackground()).getColor());
        AppRunner.locate(-37.8150, 144.9666);
        assertTrue(AppRunner.runUntil(() -> ((ColorDrawable) menu.passengerConnectContainer.getWidget().getBackground()).getColor() == 0xFF2ECC71, 15000));
        // Telephony is reported as present before the tap; the next started activity's data is the
        // dialled number.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tapText("Passenger Connect");
        assertEquals("tel:0400555900", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        opens("Current Booking", CurrentBookingViewController.class, false);
        opens("Past Trips", PastTripsViewController.class, false);
        opens("  My Clients", MyClientsViewController.class, false);
        opens("Fare Estimator", FareEstimatorViewController.class, false);
        // Help Desk starts a call instead of opening a screen, so it is checked through the
        // started intent rather than opens.
        tapText("Help Desk");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:0355550100", call.getDataString());

        // These rows are reached through the side menu; Past Trips is opened from both the tiles
        // and the side menu.
        opens("My Details", MyDetailsViewController.class, true);
        opens("Past Trips", PastTripsViewController.class, true);
        opens("Flight Information", FlightInfoViewController.class, true);
        opens("Past Logins", PastLoginsViewController.class, true);
        opens("News", NewsViewController.class, true);
        opens("Public Toilets", PublicToiletsViewController.class, true);
        tapText("Menu");
        // Opening the menu shows a version text.
        assertTrue(AppRunner.texts(activity.getWindow().getDecorView()).contains("v2.4.2"));
    }
}
