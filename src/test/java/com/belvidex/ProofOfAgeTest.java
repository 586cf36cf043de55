/*
 * Provides the shared helpers, imported statically by ProofOfAgeRulesTest, that tap, select and
 * wait on the top screen through AppRunner, and it runs the full ID-check flow. openBooking has to
 * run first, because it sets the static booking that later waits compare by identity. The
 * backend's active-booking JSON is polled to confirm what each step sent: a FAILED status with its
 * reason, then a VERIFIED status with the date, the ID type and a signature JPEG whose size is
 * checked against the pad.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import com.belvidex.poa.DeliveryCancellationController;
import com.belvidex.poa.DeliveryConfirmationController;
import com.belvidex.poa.ProofOfAgeViewController;
import com.belvidex.poa.SignaturePad;
import com.belvidex.poa.SignatureViewController;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The ID check of a delivery: unable to verify with a reason, then verified with a signature (kept when the pad is closed with the cross), a failed upload shown, then upload and confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProofOfAgeTest {
    /**
     * Set by openBooking. Comparing AppRunner.menuTop() with it by identity shows that the app
     * came back to the Current Booking screen rather than to a new one.
     */
    static CurrentBookingViewController booking;

    /** Signs in as the driver whose booking needs an ID check and opens its Current Booking screen. */
    static void openBooking() throws Exception {
        CurrentBookingTest.start(-37.79, 144.975);
        assertTrue(AppRunner.signIn("3003", "0000"));
        booking = CurrentBookingTest.opens(79001, "ACC-5120", "ORD-70001", "Fitzroy", "Brunswick");
        // The podContainer is not shown before any ID check has been done.
        assertFalse(booking.activeBookingDetails.podContainer.isShown());
    }

    /**
     * Taps the "Verify ID" text on the booking screen and returns the proof-of-age controller once
     * it is on top.
     */
    static ProofOfAgeViewController verifyId() {
        CurrentBookingTest.tapText(CurrentBookingTest.screen(), "Verify ID");
        return (ProofOfAgeViewController) on(ProofOfAgeViewController.class);
    }

    /** Waits for the screen of this class to be on top and returns it. */
    static Object on(Class<?> screen) {
        // The class name is the failure message, so a timeout shows which screen never came up
        // within 10 s.
        assertTrue(screen.getSimpleName(), AppRunner.runUntil(() -> screen.isInstance(AppRunner.menuTop()), 10000));
        // The new screen gets 300 ms of app time before callers read its views.
        AppRunner.run(300);
        return AppRunner.menuTop();
    }

    /**
     * The return type is an unchecked generic cast, so a wrong view type fails at the caller's
     * assignment. An id that is not on the top screen gives null.
     */
    static <T extends View> T view(int id) {
        return AppRunner.menuTop().view().getWidget().findViewById(id);
    }

    /**
     * Both flags must hold, and touch relies on the same pair.
     */
    static boolean takesTaps(View v) {
        return v.isEnabled() && v.isClickable();
    }

    /** A finger tap: a control that does not take taps ignores it. */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up land at the view's centre 80 ms apart, which is a short press that Android
        // treats as a click rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        AppRunner.run(300);
    }

    /** Chooses a date of birth in the date picker the field opens. */
    static void pickDate(int year, int month, int day) {
        touch(view(R.id.date_of_birth));
        // This assumes the newest dialog is the picker that the tap on the date field has just
        // opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Only the positive button commits the date to the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(300);
    }

    static void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        AppRunner.run(300);
    }

    /**
     * Fetches the active bookings with the driver number and PIN that openBooking signs in with,
     * and returns the first entry. It throws if the array is empty.
     */
    static JSONObject activeBooking() throws Exception {
        return new JSONArray(new String(CurrentBookingPhotoTest.get(AppRunner.backendUrl + "/api/drivers/bookings/active", "3003:0000")))
                .getJSONObject(0);
    }

    /**
     * Any failure gives false, so runUntil can keep polling until the upload arrives. optString
     * gives an empty string for a missing key, which never equals a non-empty value.
     */
    static boolean activeBookingHas(String key, String value) {
        try {
            return value.equals(activeBooking().optString(key));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void unableToVerifySendsTheReasonAndASignedCheckIsUploaded() throws Exception {
        openBooking();
        verifyId();
        // "Select a date" is the placeholder of the date field before any date is picked.
        List<String> texts = AppRunner.texts(CurrentBookingTest.screen());
        for (String v : new String[] {"#ORD-70001", "3/41 Lygon Street, Brunswick", "M. Okafor", "Select a date"})
            assertTrue(v + " in " + texts, texts.contains(v));

        touch(view(R.id.unableVerifiedBtn));
        on(DeliveryCancellationController.class);
        // The reason at spinner position 2 is expected on the backend as "Recipient has no valid
        // ID".
        select(R.id.reason_spinner, 2);
        touch(view(R.id.confirm_button));
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() == booking, 5000));
        assertTrue(AppRunner.runUntil(() -> activeBookingHas("IdCheckFailureReason", "Recipient has no valid ID"), 10000));
        assertEquals("FAILED", activeBooking().getString("IdCheckStatus"));

        verifyId();
        pickDate(1990, 10, 5);
        select(R.id.id_spinner, 1);
        touch(view(R.id.correct_switch));
        touch(view(R.id.verifiedBtn));
        on(SignatureViewController.class);
        // Agree stays disabled until a signature has been drawn.
        assertFalse(takesTaps(view(R.id.agree_button)));
        touch(view(R.id.signature_box));
        on(SignaturePad.class);
        View pad = view(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        // The stroke starts at 20% across and 30% down. It then makes 20 moves, 15 ms apart, each
        // 3% further across, with the height cycling through 30, 40, 50 and 60%. It ends at 80%,
        // 50% after 320 ms; for example, i = 20 gives x = 0.2 + 0.6 = 0.8 of the width.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.3f, 0));
        for (int i = 1; i <= 20; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 15 * i, MotionEvent.ACTION_MOVE, w * (0.2f + 0.03f * i), h * (0.3f + (i % 4) * 0.1f), 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, w * 0.8f, h * 0.5f, 0));
        // Confirming the pad returns to the signature screen with Agree enabled.
        touch(view(R.id.confirm_button));
        on(SignatureViewController.class);
        assertTrue(takesTaps(view(R.id.agree_button)));
        // Reopening the pad and closing it with the cross keeps the signature.
        touch(view(R.id.signature_box));
        on(SignaturePad.class);
        touch(view(R.id.cross_button));
        on(SignatureViewController.class);
        // With the server out of reach, agreeing shows an alert and keeps the screen.
        AppRunner.stored("baseUrl", "http://127.0.0.1:9/api");
        touch(view(R.id.agree_button));
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Unable to Connect"), 10000));
        CurrentBookingTest.tapText(CurrentBookingTest.dialog(), "OK");
        // After OK the signature screen stays on top, so the driver can try again.
        assertTrue(AppRunner.menuTop() instanceof SignatureViewController);
        // The base URL is restored in the same form, ending in "/api", before the second tap on
        // Agree.
        AppRunner.stored("baseUrl", AppRunner.backendUrl + "/api");
        touch(view(R.id.agree_button));

        on(DeliveryConfirmationController.class);
        texts = AppRunner.texts(CurrentBookingTest.screen());
        for (String v : new String[] {"#ORD-70001", "3/41 Lygon Street, Brunswick", "M. Okafor"})
            assertTrue(v + " in " + texts, texts.contains(v));
        JSONObject check = activeBooking();
        assertEquals("VERIFIED", check.getString("IdCheckStatus"));
        assertEquals("1990-11-05", check.getString("DateOfBirth"));
        assertEquals("Driver licence", check.getString("IdDocumentType"));
        byte[] jpeg = CurrentBookingPhotoTest.get(check.getString("SignatureUrl"), null);
        Bitmap signature = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The stored JPEG has the pad's width and height swapped, so the image is saved turned a
        // quarter turn from the pad.
        assertEquals(pad.getWidth(), signature.getHeight());
        assertEquals(pad.getHeight(), signature.getWidth());

        // Done leads back to the same Current Booking screen.
        touch(view(R.id.done_button));
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() == booking, 5000));
    }
}
