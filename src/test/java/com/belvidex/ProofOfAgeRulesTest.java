/*
 * Drives the proof-of-age screen with the static helpers of ProofOfAgeTest and, after each input,
 * checks which of the two bottom buttons takes taps. The poa reference taken after verifyId is
 * compared by identity with the top screen, so a return from the cancellation screen must bring
 * back the same controller with its date and ID still set. The age is not checked when the button
 * is enabled but only on the tap: an under-18 date gives an alert, and a date just past 18 opens
 * the signature screen.
 */
package com.belvidex;

import static com.belvidex.ProofOfAgeTest.on;
import static com.belvidex.ProofOfAgeTest.pickDate;
import static com.belvidex.ProofOfAgeTest.select;
import static com.belvidex.ProofOfAgeTest.takesTaps;
import static com.belvidex.ProofOfAgeTest.touch;
import static com.belvidex.ProofOfAgeTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvidex.poa.DeliveryCancellationController;
import com.belvidex.poa.ProofOfAgeViewController;
import com.belvidex.poa.SignatureViewController;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Verified takes taps only with the switch, a date and an ID (Unable to verify only without); a cancellation needs a reason; under 18 goes no further. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProofOfAgeRulesTest {
    /**
     * Checks both buttons together: with yes, Verified takes taps and Unable to verify does not;
     * with no, it is the other way round.
     */
    static void assertVerifiable(boolean yes) {
        assertEquals(yes, takesTaps(view(R.id.verifiedBtn)));
        assertEquals(!yes, takesTaps(view(R.id.unableVerifiedBtn)));
    }

    @Test
    public void verifiedNeedsSwitchDateAndIdAndAnAdult() throws Exception {
        ProofOfAgeTest.openBooking();
        ProofOfAgeViewController poa = ProofOfAgeTest.verifyId();
        assertEquals(false, takesTaps(view(R.id.verifiedBtn)));
        touch(view(R.id.correct_switch));
        // The switch alone is not enough, so Unable to verify still takes taps.
        assertVerifiable(false);
        Calendar now = Calendar.getInstance();
        // The birthday is exactly 17 years before today, which makes the recipient under 18.
        // Calendar.MONTH is zero-based, the same as the date picker expects.
        pickDate(now.get(Calendar.YEAR) - 17, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        assertVerifiable(false);
        select(R.id.id_spinner, 2);
        assertVerifiable(true);
        // The switch is turned off again because Unable to verify takes no taps while it is on,
        // and touch would do nothing.
        touch(view(R.id.correct_switch));
        assertVerifiable(false);

        touch(view(R.id.unableVerifiedBtn));
        on(DeliveryCancellationController.class);
        assertEquals(false, takesTaps(view(R.id.confirm_button)));
        select(R.id.reason_spinner, 1);
        assertEquals(true, takesTaps(view(R.id.confirm_button)));
        // Going back must return to the same ProofOfAgeViewController instance, with the chosen
        // date and ID kept for the tap below.
        CurrentBookingTest.activity.onBackPressed();
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() == poa, 5000));

        // The switch is on again and the 17-year date is unchanged, so Verified is enabled and the
        // tap must give the age alert.
        touch(view(R.id.correct_switch));
        touch(view(R.id.verifiedBtn));
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Recipient is under 18 years of age"), 5000));
        CurrentBookingTest.tapText(CurrentBookingTest.dialog(), "OK");
        // One more second of app time, then the check shows that OK on the alert leaves the screen
        // where it was.
        AppRunner.run(1000);
        assertTrue(AppRunner.menuTop() == poa);

        // The recipient turns 18 two days before today, so Verified now moves on.
        pickDate(now.get(Calendar.YEAR) - 18, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) - 2);
        touch(view(R.id.verifiedBtn));
        on(SignatureViewController.class);
    }
}
