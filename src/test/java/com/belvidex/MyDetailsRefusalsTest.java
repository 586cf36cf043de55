/*
 * Checks My Details' refusals: submitting unchanged, or with an empty display name, shows the
 * form's own alert and draws no answer from the backend, while a change the backend refuses shows
 * its reason. An observer counts the driver API's update success and failure notifications, so a
 * count of zero after both local refusals shows that nothing was sent, and a count of one follows
 * the refused email.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Submitting with no change or no display name shows the form's message and sends nothing; a refused update shows the reason. */
@RunWith(RobolectricTestRunner.class)
public class MyDetailsRefusalsTest {
    @Test
    public void refusesWithoutChangeOrDisplayNameAndShowsBackendRefusal() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AtomicInteger answers = new AtomicInteger();
        // Counts every update answer the driver API posts, success or failure.
        NSObject counter = new NSObject() {
            void answer(Notification n) { answers.incrementAndGet(); }
        };
        // The selector names the counter's answer method; the same observer is registered for both
        // outcomes.
        NotificationCenter.Default().addObserver(counter, new Selector("answer(_:)"), DriverApi.Companion.getUPDATE_MY_DETAILS_SUCCESS());
        NotificationCenter.Default().addObserver(counter, new Selector("answer(_:)"), DriverApi.Companion.getUPDATE_MY_DETAILS_FAILED());
        MyDetailsViewController details = MyDetailsTest.openMyDetails();

        AppRunner.tapText("Submit");
        // Alert texts come in order: title, button, message.
        assertEquals(Arrays.asList("Please Check", "OK", "Please update your details before submitting"), AppRunner.alertTexts());
        AppRunner.tapText("OK");

        AppRunner.type(details.preferredNameText, "");
        AppRunner.tapText("Submit");
        assertEquals(Arrays.asList("Please Check Your Details", "OK", "Please enter your display name"), AppRunner.alertTexts());
        AppRunner.tapText("OK");
        // Two seconds give any stray request time to be answered before the count is checked.
        AppRunner.run(2000);
        assertEquals(0, answers.get());

        // The backend refuses a malformed email; the screen says so and stays, the driver info unchanged.
        AppRunner.type(details.preferredNameText, "Sam");
        AppRunner.type(details.emailText, "sam.taylor@");
        AppRunner.tapText("Submit");
        // Exactly one answer arrives, the refusal.
        assertTrue(AppRunner.runUntil(() -> answers.get() == 1, 10000));
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Please check and re-enter your details"), 5000));
        assertTrue(AppRunner.alertTexts().contains("Please check"));
        assertTrue(AppRunner.menuTop() == details);
        // The driver info keeps the old email, so a refused update changes nothing locally.
        assertEquals("sam.taylor@drivers.example", DriverApiImpl.Companion.instance().getDriverInfo().object_forKey("Email"));
    }
}
