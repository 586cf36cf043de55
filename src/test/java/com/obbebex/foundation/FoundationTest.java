/*
 * Checks a Foundation-style layer under Robolectric. It covers selector-based delayed and
 * cross-thread performs on NSObject subclasses, and NotificationCenter delivery and observer
 * removal. It also covers NSUserDefaults surviving a change of activity, Data base64 round-trips
 * and file writes, and JSON parsed into NSDictionary and NSArray. Delayed and posted work runs
 * only when a test idles the shadowed main looper, so each test decides when that work fires by
 * idling for set durations.
 */
package com.obbebex.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationTest {
    /**
     * Records every call it receives as a string, so a test can assert both which methods ran and
     * in what order.
     */
    static class Target extends NSObject {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        /**
         * Private, and the delayed-perform test expects the selector lookup to reach it anyway.
         */
        private void later() {
            calls.add("later");
        }

        private void cancelled() {
            calls.add("cancelled");
        }

        /**
         * Reached through the selector "onMain:" with its one argument; it records that argument
         * and whether the package's Thread reports the main thread.
         */
        private void onMain(String s) {
            calls.add("main " + s + " " + Thread.isMainThread());
        }

        /**
         * Reached through the selector "handle(_:)"; it records the notification's name and
         * object, which read "Ping obj" in the observer test.
         */
        void handle(Notification n) {
            calls.add(n.name() + " " + n.object());
        }
    }

    @Test
    public void delayedAndMainThreadPerformsReachPrivateMethods() throws Exception {
        Target t = new Target();
        Target other = new Target();
        // Due after 200 ms of looper time: the first 100 ms idle below leaves calls empty and the
        // second one runs it.
        t.performSelector(NSObject.selector("later"), 200);
        other.perform_with_afterDelay(NSObject.selector("cancelled"), null, 0.1);
        // Cancelled before the looper is ever idled, and the final check on other proves nothing
        // queued for it ran.
        NSObject.cancelPreviousPerformRequestsWithTarget(other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(t.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Requested from a worker thread and posted to the main looper; with waitUntilDone false
        // the worker returns without waiting on that looper, which only runs once join returns and
        // idle is called.
        java.lang.Thread worker = new java.lang.Thread(() ->
                t.performSelector_onMainThread_with_waitUntilDone(NSObject.selector("onMain:"), "x", false));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        // The order shows the 200 ms call ran first, and "true" shows onMain ran on the main
        // thread.
        assertEquals(Arrays.asList("later", "main x true"), t.calls);
        assertTrue(other.calls.isEmpty());
    }

    @Test
    public void postedNotificationReachesOnlyRegisteredObservers() {
        Target kept = new Target();
        Target removed = new Target();
        Notification.Name name = new Notification.Name("Ping");
        NotificationCenter.Default().addObserver(kept, NSObject.selector("handle(_:)"), name);
        NotificationCenter.Default().addObserver(removed, NSObject.selector("handle(_:)"), new Notification.Name("Ping"));
        // Removing by name drops removed although it was registered under a different Name
        // instance, so names compare by their string.
        NotificationCenter.Default().removeObserver(name, removed);

        // A third Name("Ping") instance still reaches kept.
        NotificationCenter.Default().post_name_object(new Notification.Name("Ping"), "obj");
        // Removing without a name drops every registration of kept, so the second post reaches no
        // one.
        NotificationCenter.Default().removeObserver(kept);
        NotificationCenter.Default().post_name_object(name, "again");

        assertEquals(Arrays.asList("Ping obj"), kept.calls);
        assertTrue(removed.calls.isEmpty());
    }

    @Test
    public void userDefaultsKeepValueAcrossInstances() {
        // The context is pointed at a fresh activity before each access, and the value written
        // under the first activity must still be read under the second.
        AndroidContext.activity(Robolectric.buildActivity(Activity.class).setup().get());
        NSUserDefaults.standardUserDefaults().setObject_forKey("1234", "dc");

        AndroidContext.activity(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("1234", NSUserDefaults.standardUserDefaults().objectForKey("dc"));
        // A key never written gives null.
        assertNull(NSUserDefaults.standardUserDefaults().objectForKey("pin"));
    }

    @Test
    public void dataReadsBackItsBase64AndReportsAFailedWrite() throws Exception {
        // These bytes encode to "+/+/", the two characters the alphabets differ in.
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf};
        Data encoded = Data.bytes(bytes, bytes.length).base64EncodedData_options(Data.Base64EncodingOptions.Default);
        // Decoding the encoder's output must give back the original three bytes, which fails if
        // the encoder and decoder use different alphabets.
        assertArrayEquals(bytes, Data.initWithBase64EncodedData_options(new NSString(encoded, 0, null), 0).bytes());

        File dir = Files.createTempDirectory("data").toFile();
        // Writing into the existing temp folder succeeds; a path whose parent folder does not
        // exist reports false rather than throwing.
        assertTrue(encoded.writeToFile_atomically(new File(dir, "saved").getPath(), true));
        assertFalse(encoded.writeToFile_atomically(new File(dir, "no-such-folder/saved").getPath(), true));
    }

    @Test
    public void jsonFromServerBecomesDictionariesAndArrays() {
        // Covers an int, a double, a JSON null and an array of objects.
        byte[] json = ("{\"status\":\"OK\",\"count\":2,\"fare\":12.5,\"server_time_utc\":null,"
                + "\"driver_offers\":[{\"id\":7,\"name\":\"Ann\"},{\"id\":8,\"name\":\"Bob\"}]}").getBytes(StandardCharsets.UTF_8);

        NSDictionary<?, ?> dict = (NSDictionary<?, ?>) JSONSerialization.jsonObject_with_options(
                Data.bytes(json, json.length), JSONSerialization.ReadingOptions.mutableContainers);

        assertEquals("OK", dict.object_forKey("status"));
        // Whole numbers come back as Integer, because assertEquals compares the boxed 2 with
        // equals; 12.5 comes back as Double.
        assertEquals(2, dict.object_forKey("count"));
        assertEquals(12.5, dict.object_forKey("fare"));
        // JSON null stays the org.json NULL sentinel rather than becoming Java null.
        assertEquals(JSONObject.NULL, dict.object_forKey("server_time_utc"));
        // Nested arrays come back as NSArray holding NSDictionary elements, indexed from zero.
        NSArray<?> offers = (NSArray<?>) dict.object_forKey("driver_offers");
        assertEquals(2, offers.count());
        assertEquals("Bob", ((NSDictionary<?, ?>) offers.objectAtIndex(1)).object_forKey("name"));
        assertEquals(7, ((NSDictionary<?, ?>) offers.objectAtIndex(0)).object_forKey("id"));
    }
}
