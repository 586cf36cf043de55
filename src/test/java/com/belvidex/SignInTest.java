/*
 * Covers sign-in with typed credentials after a location fix, and how the PIN field reports its
 * edits to a delegate. For every test in the class, the Geocodes shadow replaces
 * Geocoder.getFromLocation and returns the static list that geocodes() sets. The Asked delegate
 * records each call as a string so that a single list equality checks the ranges, the replacements
 * and the field text together.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.widget.EditText;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSRange;
import com.obbebex.foundation.NSString;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UITextFieldDelegate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registering Geocodes as a shadow makes every Geocoder the app creates in these tests answer from
 * Geocodes.addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.Geocodes.class)
public class SignInTest {
    /** Notes each question as "location,length replacement field-text" and says no to a 9. */
    static class Asked extends NSObject implements UITextFieldDelegate {
        final List<String> asked = new ArrayList<>();
        public boolean textFieldShouldBeginEditing(UITextField sender) { return true; }
        public boolean textFieldShouldReturn(UITextField sender) { return true; }
        public boolean shouldChangeTextInRange(UITextField sender, NSRange range, NSString replacement) {
            // sender.text() is read while the delegate is being asked, and the expected entries
            // show it already holds the edited text.
            asked.add(range.location + "," + range.length + " " + replacement + " " + sender.text());
            // Only a replacement of exactly "9" is refused; "19", for example, would be accepted.
            return !replacement.toString().equals("9");
        }
    }

    /** The device's geocoder: every fix gives the address set last (none at first). */
    @Implements(Geocoder.class)
    public static class Geocodes {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so every fix gets the same list.
            return addresses;
        }
    }

    static void geocodes(String locality, String state, String postcode) {
        // A null postcode is passed through as it is, which makes an address with no postal code.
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
        // A second of app time lets the fix and its address be handled before sign-in.
        AppRunner.run(1000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        // A successful sign-in stores the typed driver number and PIN in AppSettings.
        assertEquals("1001", AppSettings.instance().dc());
        assertEquals("1234", AppSettings.instance().pin());
    }

    @Test
    public void pinFieldAsksItsDelegateAboutEachEditAndShowsDigitsOnceNotSecure() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        UITextField pin = ((SignInViewController) AppRunner.top()).pinNumberText;
        // The field is cleared first, so the first recorded range starts at 0.
        pin.text("");
        Asked delegate = new Asked();
        pin.delegate = delegate;
        EditText field = (EditText) pin.getWidget();
        Editable text = field.getText();
        // Worked through: "12" goes into an empty field (0,0 → "12"), "45" replaces both
        // characters (0,2 → "45"), deleting index 1 gives a range of 1,1 with an empty replacement
        // (hence two spaces) and leaves "4", and appending "9" at 1 is recorded with "49" before
        // it is refused.
        text.append("12");
        text.replace(0, 2, "45");
        text.delete(1, 2);
        text.append("9");
        // The range is in the old text; the field holds the new text; the refused 9 is taken back.
        assertEquals(List.of("0,0 12 12", "0,2 45 45", "1,1  4", "1,0 9 49"), delegate.asked);
        assertEquals("4", pin.text());

        // With secure entry off, the field's transformation returns the digits as typed rather
        // than masked.
        pin.secureTextEntry(false);
        pin.text("1234");
        assertEquals("1234", field.getTransformationMethod().getTransformation(field.getText(), field).toString());
    }
}
