/*
 * Signs in with the device placed where the reverse geocode finds no address, then opens the Fare
 * Estimator. The estimator should raise a "Please Check" alert asking for a valid map location,
 * with an OK button. The estimate label should stay without an amount. The position is set before
 * signing in, so it is already in place when the estimator screen first looks it up.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fare Estimator with the device far from every known address: the reverse geocode finds none. */
@RunWith(RobolectricTestRunner.class)
public class FareEstimatorErrorsTest {
    @Test
    public void devicePositionWithoutAddressAsksForValidLocation() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        AppRunner.locate(-38.1499, 144.3617);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.run(1000);
        AppRunner.tapText("Fare Estimator");
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Please select valid map location"), 10000));
        assertTrue(AppRunner.alertTexts().containsAll(List.of("Please Check", "OK")));
        FareEstimatorViewController fe = (FareEstimatorViewController) AppRunner.menuTop();
        assertEquals("Melbourne, VIC 3000", fe.pickupAddrText.text());
        // The bare label text means no fare was worked out for a pickup without an address.
        assertEquals("Fare Estimate:", fe.estimateLabel.text());
    }
}
