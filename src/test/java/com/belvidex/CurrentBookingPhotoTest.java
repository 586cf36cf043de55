/*
 * Drives a parcel booking's Current Booking screen through a camera capture. A fake camera
 * activity is registered, and the app's capture request is answered with a JPEG written to the
 * file the app named. The test then checks the new thumbnail and the upload notification. It also
 * checks what the backend now holds: the photo URLs, the delivery position, and the uploaded
 * JPEG's size, colour and EXIF position.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.exifinterface.media.ExifInterface;
import com.belvidex.facade.DriverApi;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A parcel booking: notes cut to fit, the photo strip, and a proof-of-delivery photo from the camera (resize, EXIF, upload, thumbnail). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CurrentBookingPhotoTest {
    /**
     * One flat colour, so a single sampled pixel tells this photo apart after JPEG compression and
     * scaling.
     */
    static final int PHOTO = Color.rgb(40, 150, 90);

    static byte[] get(String url, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // auth has the form dc:pin, so "2002:5678" is Base64-encoded into a Basic header; null
        // sends no header.
        if (auth != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static JSONObject activeBooking() throws Exception {
        // Reads as driver 2002 and takes the first entry of the active bookings array.
        return new JSONArray(new String(get(AppRunner.backendUrl + "/api/drivers/bookings/active", "2002:5678"))).getJSONObject(0);
    }

    static boolean shows(PastTripsDetailViewController.Thumbnail slot, int color) {
        // Returns false until the slot holds a bitmap, so runUntil keeps polling while the image
        // loads.
        if (!(slot.imageView.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) slot.imageView.getDrawable()).getBitmap();
        return near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), color);
    }

    static boolean near(int a, int b) {
        // A sum of channel differences below 24 absorbs JPEG error: (40,150,90) against
        // (45,148,95) gives 5 + 2 + 5 = 12, a match.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    @Test
    public void photoFromTheCameraIsUploadedAndShown() throws Exception {
        // The device's fix given here must later come back as the booking's delivery latitude and
        // longitude, and in the photo's EXIF.
        Activity activity = CurrentBookingTest.start(-33.871, 151.208);
        assertTrue(AppRunner.signIn("2002", "5678"));
        AtomicInteger uploaded = new AtomicInteger();
        NSObject observer = new NSObject() {
            void done(Notification n) { uploaded.incrementAndGet(); }
        };
        // The selector names done(_:), the observer's method, so each upload-success notification
        // adds one to the counter.
        NotificationCenter.Default().addObserver(observer, new Selector("done(_:)"), DriverApi.Companion.getSELFIE_UPLOAD_SUCCESS());
        CurrentBookingViewController cb = CurrentBookingTest.opens(78010, "ACC-8120", "ORD-66010", "Sydney", "Newtown");
        assertFalse(cb.activeBookingDetails.proofOfAge.isShown());
        assertTrue(cb.activeBookingDetails.podContainer.isShown());
        String notes = (String) cb.booking.object_forKey("DriverNote");
        String cut = cb.activeBookingDetails.driverNotes.getText().toString();
        // The shown notes must be cut: they end in READ MORE and do not hold the full text.
        assertTrue(cut, cut.endsWith("READ MORE") && !cut.contains(notes));
        assertEquals(3, cb.thumbnails.size());
        // Slot 0 shows the photo the booking already had, so the new photo is expected in slot 1.
        assertTrue(AppRunner.runUntil(() -> shows(cb.thumbnails.get(0), Color.parseColor("#8E9AAF")), 10000));

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Without a registered activity that accepts ACTION_IMAGE_CAPTURE in the default category,
        // the capture intent would resolve to no activity on the shadow package manager.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        cb.activeBookingDetails.cameraButton.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app names the file before starting the camera, and the output Uri must point at that
        // file through the app's FileProvider authority.
        File file = new File(PastTripsDetailViewController.currentPhotoPath);
        assertEquals("com.belvidex.fileprovider", out.getAuthority());
        assertEquals(file.getName(), out.getLastPathSegment());
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        try (FileOutputStream o = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result data is null, as a camera writing to EXTRA_OUTPUT may return, so the app has
        // to read the photo from the file it named.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(AppRunner.runUntil(() -> shows(cb.thumbnails.get(1), PHOTO), 10000));
        // Exactly one upload success is expected.
        assertTrue(AppRunner.runUntil(() -> uploaded.get() == 1, 20000));
        JSONObject booking = activeBooking();
        JSONArray urls = booking.getJSONArray("DeliveryPhotosUrls");
        assertEquals(2, urls.length());
        assertEquals("-33.871", booking.getString("DeliveryLatitude"));
        assertEquals("151.208", booking.getString("DeliveryLongitude"));
        byte[] jpeg = get(urls.getString(1), null);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The upload is scaled to 640 px high: 1600 × 640 / 1200 = 853.3, so the width is checked
        // as 853 with a tolerance of one.
        assertEquals(640, sent.getHeight());
        assertEquals(853, sent.getWidth(), 1);
        assertTrue(near(sent.getPixel(400, 300), PHOTO));
        double[] at = new ExifInterface(new ByteArrayInputStream(jpeg)).getLatLong();
        assertEquals(-33.871, at[0], 1e-5);
        assertEquals(151.208, at[1], 1e-5);
    }
}
