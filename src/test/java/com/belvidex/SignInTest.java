package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.Geocodes.class)
public class SignInTest {
    /** The device's geocoder: every fix gives the address set last (none at first). */
    @Implements(Geocoder.class)
    public static class Geocodes {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    static void geocodes(String locality, String state, String postcode) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(locality);
        address.setAdminArea(state);
        address.setPostalCode(postcode);
        Geocodes.addresses = List.of(address);
    }

    @Test
    public void signsInWithTypedDriverNumberAndPin() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        // A fix whose address has no postcode arrives first.
        geocodes("Carlton", "Victoria", null);
        AppRunner.locate(-37.8001, 144.9671);
        AppRunner.run(1000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        assertEquals("1001", AppSettings.instance().dc());
        assertEquals("1234", AppSettings.instance().pin());
    }
}
