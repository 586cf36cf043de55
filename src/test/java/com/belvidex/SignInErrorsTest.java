/*
 * Two failed sign-ins both leave the app on the sign-in screen. An empty PIN stores no driver
 * number, and a wrong PIN shows an alert with a title and a message.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {
    @Test
    public void wrongPinShowsAlertAndEmptyPinSendsNothing() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertFalse(AppRunner.signIn("1001", ""));
        // Nothing was stored for the empty PIN, so dc() is still null.
        assertEquals(null, AppSettings.instance().dc());
        assertTrue(AppRunner.top() instanceof SignInViewController);

        assertFalse(AppRunner.signIn("1001", "9999"));
        // The current alert texts are the failure message, so a mismatch shows what was displayed
        // instead.
        assertTrue(AppRunner.alertTexts().toString(), AppRunner.alertTexts().contains("Incorrect Driver Number or PIN"));
        assertTrue(AppRunner.alertTexts().contains("Please check and re-enter your details"));
        assertTrue(AppRunner.top() instanceof SignInViewController);
    }
}
