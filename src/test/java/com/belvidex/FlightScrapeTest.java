/*
 * Drives the driver API's flight-list scraper without starting the app. The test hands it a
 * description of a page: the POST fields, an XPath selecting the rows, and a per-row XPath for
 * each field with an optional regex rewrite. It then catches the success or failure notification
 * the scraper posts. Catcher appends every notification it receives to the static list got. load
 * clears got before each request and returns the first notification that arrives. Both observers
 * are registered before the first load, and a page that parses is checked before one that fails.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.JSONSerialization;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlightScrapeTest {
    /**
     * Shared between Catcher and load. load clears it at the start of each request.
     */
    static final List<Notification> got = new ArrayList<>();

    public static class Catcher extends NSObject {
        /**
         * The method name matches the selector "got(_:)" registered for both notification names.
         */
        void got(Notification n) { got.add(n); }
    }

    static Notification load(String url) {
        // Because of the text block and then the JSON decoding, "\\\\d" in this source becomes
        // "\\d" in the JSON text and finally the regex \d. The logo rewrite puts the backend URL
        // in front of the captured absolute path, so /images/logos/QF.png becomes that URL
        // followed by the path. The first %s is the page URL and the second is the backend URL.
        String json = """
                {"Name": "Domestic Departures", "Url": "%s", "RequestMethod": "POST",
                 "RequestFields": [{"Name": "date", "Value": "2020-01-06", "Format": ""}],
                 "RootXPath": "//table[@id='flights']/tr[@class='flight']", "ResponseFields": [
                  {"Name": "flight", "Value": "td[@class='no']", "Regexp": "", "ReplacementPattern": ""},
                  {"Name": "time", "Value": "td[@class='sched']", "Regexp": "^Sched\\\\s+(\\\\d\\\\d:\\\\d\\\\d)$", "ReplacementPattern": "at $1"},
                  {"Name": "logo", "Value": "td[@class='carrier']/img/@src", "Regexp": "^(/.*)$", "ReplacementPattern": "%s$1"},
                  {"Name": "status", "Value": "td[@class='status']", "Regexp": "", "ReplacementPattern": ""},
                  {"Name": "date", "Value": "td[@class='date']", "Regexp": "", "ReplacementPattern": ""},
                  {"Name": "gate", "Value": "td[@class='gate']", "Regexp": "", "ReplacementPattern": ""}]}
                """.formatted(url, AppRunner.backendUrl);
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        got.clear();
        // The description is parsed from UTF-8 bytes into an NSDictionary. loadFlightList answers
        // through notifications, not a return value, hence the wait that follows.
        DriverApiImpl.Companion.instance().loadFlightList((NSDictionary) JSONSerialization.jsonObject_with_options(Data.bytes(b, b.length), null));
        // Waits up to 15 s and takes the first notification only; any later ones stay in got until
        // the next clear.
        assertTrue(AppRunner.runUntil(() -> !got.isEmpty(), 15000));
        return got.get(0);
    }

    @Test
    public void scrapesPostedHtmlPageAndReportsAFailedPage() throws Exception {
        String host = AppRunner.startBackend();
        // No MainActivity is started here, so an activity is built and handed to AndroidContext
        // directly.
        AndroidContext.activity(Robolectric.buildActivity(Activity.class).setup().get());
        Catcher c = new Catcher();
        // Both names go to the same method, so got collects whichever outcome is posted.
        NotificationCenter.Default().addObserver(c, new Selector("got(_:)"), DriverApi.Companion.getFLIGHT_LIST_SUCCESS());
        NotificationCenter.Default().addObserver(c, new Selector("got(_:)"), DriverApi.Companion.getFLIGHT_LIST_FAILED());

        Notification n = load(host + "/flights/MEL/dom-dep");
        assertEquals(DriverApi.Companion.getFLIGHT_LIST_SUCCESS(), n.name());
        NSArray flights = (NSArray) n.object();
        // Four rows match RootXPath on the page.
        assertEquals(4, flights.count());
        NSDictionary first = (NSDictionary) flights.objectAtIndex(0), third = (NSDictionary) flights.objectAtIndex(2);
        assertEquals("QF400", first.object_forKey("flight"));
        // The time regex rewrites the whole cell: a cell reading "Sched 06:00" matches
        // `^Sched\s+(\d\d:\d\d)$` and becomes "at 06:00".
        assertEquals("at 06:00", first.object_forKey("time"));
        assertEquals(host + "/images/logos/QF.png", first.object_forKey("logo"));
        assertEquals("2020-01-06", first.object_forKey("date"));
        assertEquals("Departed", third.object_forKey("status"));
        assertEquals("VA1340", third.object_forKey("flight"));
        // The first row gives no gate value, so the dictionary has nothing under that key.
        assertNull(first.object_forKey("gate"));

        // A page for an unknown airport code ends in the failure notification. Its object is an
        // NSError whose userInfo carries the title.
        n = load(host + "/flights/XXX/dom-dep");
        assertEquals(DriverApi.Companion.getFLIGHT_LIST_FAILED(), n.name());
        assertEquals("Unable to Connect", ((NSError) n.object()).userInfo().object_forKey("title"));
    }
}
