/*
 * Signs in and opens Past Trips, checks the four listed rows against the data, opens an ID-check
 * trip and a parcel trip, and takes a delivery photo through a fake camera. The list shows the
 * data in reverse, row i being item 3 − i, and openTrips waits for exactly four rows each time the
 * list comes back. The test writes a JPEG of the PHOTO colour to the app's static currentPhotoPath
 * after the camera starts and before the result arrives, and the result carries no data, so the
 * app must read that file. Reloading the list afterwards shows whether the backend kept the photo.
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
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSIndexPath;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Past trips of the last 30 days, newest first; a row opens its details; a parcel trip takes a proof-of-delivery photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PastTripsTest {
    /**
     * Solid colour of the fake photo, looked for in the thumbnail the app draws from it.
     */
    static final int PHOTO = Color.rgb(200, 60, 40);

    static List<String> row(PastTripsViewController trips, int i) {
        // Texts of the i-th visible row.
        return AppRunner.texts(((ListView) trips.tableView.getWidget()).getChildAt(i));
    }

    static PastTripsViewController openTrips() {
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof PastTripsViewController, 5000));
        PastTripsViewController trips = (PastTripsViewController) AppRunner.menuTop();
        // Waits up to 10 seconds for exactly four rows.
        assertTrue(AppRunner.runUntil(() -> ((ListView) trips.tableView.getWidget()).getChildCount() == 4, 10000));
        return trips;
    }

    static PastTripsDetailViewController openRow(PastTripsViewController trips, int i) {
        // Selects the row through the table as a tap would, then runs 500 ms so the details fill
        // in.
        trips.tableView.didSelectRowAtIndexPath(NSIndexPath.indexPathWithIndex(i));
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof PastTripsDetailViewController, 5000));
        AppRunner.run(500);
        return (PastTripsDetailViewController) AppRunner.menuTop();
    }

    @Test
    public void listsRecentTripsAndOpensTheirDetails() throws Exception {
        MainActivity activity = AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.tapText("Past Trips");
        PastTripsViewController trips = openTrips();

        // Newest first; the trip of 35 days ago and other drivers' trips are not listed.
        NSDictionary[] shown = new NSDictionary[4];
        for (int i = 0; i < 4; i++) shown[i] = (NSDictionary) trips.data.objectAtIndex(3 - i);
        // The top row shows "Unavailable" for both date and time in place of a pick-up time.
        assertEquals(Arrays.asList("Unavailable", "Unavailable", "Melbourne", "South Yarra"), row(trips, 0));
        String[][] rest = {{"Carlton", "St Kilda"}, {"Melbourne", "Brunswick", "Parcel"}, {"Melbourne", "Richmond", "Parcel"}};
        for (int i = 1; i < 4; i++) {
            // Rows 1 to 3 show pick-up date and time in Melbourne, the two places, and "Parcel"
            // for a parcel trip.
            String utc = (String) shown[i].object_forKey("PickedUpOn");
            List<String> expected = new java.util.ArrayList<>(Arrays.asList(
                    PastTimesInMelbourneTest.melbourne(utc, "dd MMM yy"), PastTimesInMelbourneTest.melbourne(utc, "hh:mm a")));
            expected.addAll(Arrays.asList(rest[i - 1]));
            assertEquals(expected, row(trips, i));
        }
        // "Parcel" is green with delivery photos and red without.
        PastTripsCell withPhotos = (PastTripsCell) ((ListView) trips.tableView.getWidget()).getChildAt(2).getTag();
        PastTripsCell withoutPhotos = (PastTripsCell) ((ListView) trips.tableView.getWidget()).getChildAt(3).getTag();
        assertEquals(Color.parseColor("#417F00"), ((TextView) withPhotos.typeText.getWidget()).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) withoutPhotos.typeText.getWidget()).getCurrentTextColor());

        // An ID-check delivery shows the proof-of-age panel.
        PastTripsDetailViewController idCheck = openRow(trips, 3);
        // The title is the booking number after a #.
        assertEquals("#77005", idCheck.title());
        assertTrue(idCheck.pastTripDetails.poaContainer.isShown());
        assertFalse(idCheck.pastTripDetails.podContainer.isShown());
        activity.onBackPressed();
        // The list is shown again after going back, so its controller is fetched again.
        trips = openTrips();

        // A parcel trip shows its two photos and a free slot; a photo from the camera is uploaded and shown.
        PastTripsDetailViewController parcel = openRow(trips, 2);
        assertEquals("#77009", parcel.title());
        List<String> details = AppRunner.texts(parcel.pastTripDetails.getWidget());
        assertTrue(details.toString(), details.containsAll(Arrays.asList("ACC-3310", "ORD-55009", "Melbourne", "Brunswick", "Proof of delivery")));
        assertTrue(parcel.pastTripDetails.podContainer.isShown());
        assertFalse(parcel.pastTripDetails.poaContainer.isShown());
        // The second thumbnail must show this colour before the camera is used.
        assertTrue(AppRunner.runUntil(() -> CurrentBookingPhotoTest.shows(parcel.thumbnails.get(1), Color.parseColor("#CBC0D3")), 10000));

        // The fake camera is registered for IMAGE_CAPTURE with the default category so the app's
        // capture intent resolves to it.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        parcel.pastTripDetails.cameraButton.performClick();
        // The intent the app started for a result; receiveResult answers that intent.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(PastTripsDetailViewController.currentPhotoPath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(AppRunner.runUntil(() -> CurrentBookingPhotoTest.shows(parcel.thumbnails.get(2), PHOTO), 10000));
        // After the new photo the camera button is disabled.
        assertFalse(parcel.pastTripDetails.cameraButton.isEnabled());

        // The backend keeps the photo: the reloaded list gives the trip three photos, the third one this.
        AppRunner.run(3000);
        activity.onBackPressed();
        PastTripsViewController reloaded = openTrips();
        // Row 2's trip is data item 1 (3 − 2), which must now list three photos.
        assertTrue(AppRunner.runUntil(() -> ((NSArray) ((NSDictionary) reloaded.data.objectAtIndex(1)).object_forKey("DeliveryPhotosUrls")).count() == 3, 10000));
        PastTripsDetailViewController again = openRow(reloaded, 2);
        // Reopened from the reloaded list, the third thumbnail shows the uploaded photo.
        assertTrue(AppRunner.runUntil(() -> CurrentBookingPhotoTest.shows(again.thumbnails.get(2), PHOTO), 10000));
    }
}
