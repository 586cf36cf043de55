/*
 * Starts the app with test mode and a state of Queensland stored beforehand, then signs in as a
 * driver who has no booking. It checks the side-menu rows, the "No current booking" alert, and
 * that back plus Cancel keeps the main menu. A change of state must change the menu rows the next
 * time the menu is shown. Signing out clears the stored credentials, and a fresh launch must stay
 * on the sign-in screen.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A driver without a booking, in test mode and in Queensland, who then drives into Victoria: no current booking, then sign-out and a new start. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Test
    public void signsOutFromTheSideMenuAndTheNextStartStaysOnSignIn() throws Exception {
        // Both values are stored before start so that the app reads them while starting up.
        AppRunner.stored("isTestMode", "yes");
        AppRunner.stored("currentState", "Queensland");
        MainActivity activity = AppRunner.start(null);
        // Hands this activity to MainMenuTest, whose tapText helpers are used below.
        MainMenuTest.activity = activity;
        assertTrue(AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000));
        assertTrue(AppRunner.signIn("4004", "4444"));
        MainMenu menu = (MainMenu) AppRunner.menuTop();
        // The car number label is filled in after sign-in, so the test waits for it.
        assertTrue(AppRunner.runUntil(() -> "BN4404".equals(menu.carNumberLabel.text()), 10000));
        List<String> texts = AppRunner.texts(activity.getWindow().getDecorView());
        // The news row's text starts with two spaces, so the match includes them.
        assertTrue(texts.toString(), texts.contains("Test Mode") && texts.contains("  News")
                && texts.contains("Unavailable") && texts.contains("Logged Off"));

        AppRunner.run(6000);
        MainMenuTest.tapText("Current Booking");
        assertTrue(AppRunner.alertTexts().toString(), AppRunner.alertTexts().contains("No current booking has been found"));
        MainMenuTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        // Back on the main menu asks for confirmation. Cancel must leave the MainMenu on top.
        activity.onBackPressed();
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Confirm Sign Out"), 5000));
        MainMenuTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        assertTrue(AppRunner.menuTop() instanceof MainMenu);

        MainMenuTest.tapText("Menu");
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        texts = AppRunner.texts(activity.getWindow().getDecorView());
        // While the state is Queensland, the menu shows Past Logins but not Flight Information.
        assertTrue(texts.contains("Past Logins") && !texts.contains("Flight Information"));
        // The driver drives into Victoria, stored as a fix there stores it: the row is back the next time the menu shows.
        MainMenuTest.tapText("Menu");
        // The menu is closed first, so the next show builds its rows with the new state.
        assertTrue(AppRunner.runUntil(() -> !AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        AppSettings.instance().setCurrentState("Victoria");
        MainMenuTest.tapText("Menu");
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        texts = AppRunner.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Past Logins") && texts.contains("Flight Information"));
        MainMenuTest.tapText("Sign Out");
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Confirm Sign Out"), 5000));
        // The menu is already closed when the sign-out confirmation appears.
        assertFalse(AppDelegate.instance().getRevealViewController().isRightViewShown());
        MainMenuTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign Out");
        assertTrue(AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000));
        // Signing out removes both the driver number and the PIN.
        assertNull(AppSettings.instance().dc());
        assertNull(AppSettings.instance().pin());

        activity.finish();
        // The old window is kept so the wait below only passes once the new activity has installed
        // a different window.
        Object signedOutWindow = AppDelegate.instance().window;
        // A launcher-style ACTION_MAIN intent starts the app again as if the user opened it.
        MainActivity next = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_MAIN)).setup().get();
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().window != signedOutWindow
                && AppRunner.top() instanceof SignInViewController, 15000));
        // Three more seconds show that nothing signs in on its own once the credentials are gone.
        AppRunner.run(3000);
        assertTrue(AppRunner.top() instanceof SignInViewController);
        assertTrue(AppRunner.texts(next.getWindow().getDecorView()).contains("Sign In"));
    }
}
