/*
 * Shows the details of one past booking, held in booking, which must be set before viewDidLoad
 * runs. viewDidLoad builds a PastTripDetails view, fills its labels through loadCurrentBooking,
 * and shows either the proof-of-age section or, for parcel bookings, a strip of at least three
 * photo slots. The camera flow runs from the camera button through a permission check to
 * takePhoto, which starts a capture into a file whose path is kept in the static currentPhotoPath.
 * On the observed TAKE_PICTURE_SUCCESS notification, takePictureSuccess fills the first empty
 * slot, builds upload metadata, and loads the photo twice: once into uploadImageTarget, which
 * writes a JPEG and uploads it, and once into the slot for display.
 */
package com.belvidex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.belvidex.common.TimeUtils;
import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.belvidex.poa.ProofOfAgeDelegate;
import com.belvidex.poa.ProofOfAgeViewController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.DateFormatter;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTimeZone;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.UIImagePickerController;
import com.obbebex.uikit.UIKit;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PastTripsDetailViewController extends UIViewController {
    /**
     * Booking dictionary supplied before display; the title, the section choice, the upload
     * metadata and the proof-of-age screen all read from it.
     */
    NSDictionary booking;
    PastTripDetails pastTripDetails;
    public static int REQUEST_CAMERA = 2;
    /**
     * Photo slots in display order; findFreeSlot scans this list, and each slot's isEmpty flag
     * marks it as holding a placeholder.
     */
    ArrayList<Thumbnail> thumbnails = new ArrayList<Thumbnail>();
    /**
     * Static because takePhoto and createImageFile are static; createImageFile writes it and
     * takePictureSuccess reads it later, and only the latest capture's path is kept.
     */
    static String currentPhotoPath;

    /**
     * Adapts Picasso's Target to a single process callback; failed loads and placeholders are
     * ignored, so a failed load leaves the view unchanged. Picasso keeps targets only weakly,
     * which is why each Thumbnail holds its targets in fields.
     */
    abstract static class PicassoTarget implements Target {
        Thumbnail thumbnail;

        PicassoTarget(Thumbnail thumbnail) {
            this.thumbnail = thumbnail;
        }

        abstract void process(Bitmap bitmap);

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            process(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * One photo slot: isEmpty is true while it shows the placeholder, and dict carries the
     * metadata that uploadImageTarget sends.
     */
    public static class Thumbnail extends UIView {
        ImageView imageView;
        boolean isEmpty = false;
        NSMutableDictionary dict;

        @Override
        protected View initAndroidWidget() {
            LayoutInflater inflater = (LayoutInflater) AndroidContext.activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.thumbnail, null);

            imageView = view.findViewById(R.id.imageView);

            view.setLayoutParams(getDefaultLayoutParams());
            return view;
        }

        /**
         * Sizes the ImageView to the bitmap's pixel size; after resize(0, 140 * scale) that is 140
         * points high, with the width following the aspect ratio.
         */
        PicassoTarget addImageToSlotTarget = new PicassoTarget(this) {
            @Override
            void process(Bitmap bitmap) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.width = bitmap.getWidth();
                    lp.height = bitmap.getHeight();

                    imageView.setImageBitmap(bitmap);
            }
        };

        /**
         * Uses dict when the bitmap arrives, so takePictureSuccess fills dict before starting this
         * load.
         */
        PicassoTarget uploadImageTarget = new PicassoTarget(this) {
            @Override
            void process(Bitmap bitmap) {
                try {
                    //Get the activity for its cache directory
                    Activity context = AndroidContext.activity();
                    String fileName = "photo";
                    //Create a temporary image file
                    File file = File.createTempFile(fileName, ".jpg", context.getCacheDir());

                    //write the bytes in file
                    FileOutputStream fOut = new FileOutputStream(file);
                    // Re-encodes the 640-pixel-high bitmap at full JPEG quality into a temp file
                    // in the cache directory, closed before the location is written into it.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();

                    // Coordinates stay 0, 0 when no current location is known.
                    double longitude = 0;
                    double latitude = 0;
                    CLLocation location = AppDelegate.instance().currentLocation;
                    if (location != null) {
                        latitude = location.coordinate().latitude();
                        longitude = location.coordinate().longitude();
                    }
                    ExifHelper.writeExifData(file, latitude, longitude);

                    // The file's path is passed to the upload under "FileData" together with the
                    // booking metadata.
                    dict.setObject(file.getAbsolutePath(), "FileData");
                    DriverApi api = DriverApiImpl.Companion.instance();
                    api.uploadPODPhoto(dict);

                } catch (IOException e) {
                    // An IO failure only prints the trace; the upload call is skipped.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void viewDidLoad() {
        Tracker t = AppDelegate.instance().getDefaultTracker();
        t.setScreenName("PastTripDetails");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Captured photos arrive through this notification, which is handled by
        // takePictureSuccess.
        NotificationCenter.Default().addObserver(this, selector("takePictureSuccess(_:)"),
            UIImagePickerController.TAKE_PICTURE_SUCCESS);


        title("#" + booking.object_forKey("DispatchBookingId").toString());

        GlobalFunctions.print("item: " + booking);

        pastTripDetails = new PastTripDetails();
        view().addSubView(pastTripDetails);

        // The top edge is pulled up by the status bar height plus 40; e.g. a 24-high status bar
        // gives -64.
        pastTripDetails._bindToTop(view(), -UIScreen.mainScreen().statusBarHeight - 40.0);
        pastTripDetails._bindToLeft(view(), 0);
        pastTripDetails._bindToBottom(view(), 0);
        pastTripDetails._bindToRight(view(), 0);

        // The photo section stays hidden unless the booking is a parcel booking and needs no ID
        // check.
        pastTripDetails.podContainer.setVisibility(View.GONE);

        // Boolean.TRUE.equals treats a missing or non-Boolean value as false.
        if (booking != null && Boolean.TRUE.equals(booking.object_forKey("DeliveryRequiresIdCheck"))) {
            pastTripDetails.poaContainer.setVisibility(View.VISIBLE);
        } else {
            pastTripDetails.poaContainer.setVisibility(View.GONE);
            if ((booking != null) && (Boolean.TRUE.equals(booking.object_forKey("IsParcelBooking")))) {
                NSArray photoUrls = (NSArray) booking.object_forKey("DeliveryPhotosUrls");
                // A missing photo list is treated as empty, which leaves three placeholder slots.
                if (photoUrls == null) {
                    photoUrls = new NSMutableArray();
                }
                setupThumbnails(photoUrls);
                pastTripDetails.cameraButton.setOnClickListener(view -> {
                    cameraBtnPressed();
                });
                pastTripDetails.podContainer.setVisibility(View.VISIBLE);
            }
        }

        loadCurrentBooking(booking);
    }

    private void cameraBtnPressed() {
        // Without camera permission this press only requests it; no photo is taken on this call.
        if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AndroidContext.activity(), new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            takePhoto();
        }
    }

    /**
     * Adds a slot for each existing URL, then door placeholders until there are three slots; e.g.
     * one URL gives one photo and two placeholders, and five URLs give five photos and no
     * placeholder. With three or more photos the camera button is disabled because there is no
     * free slot.
     */
    private void setupThumbnails(NSArray photoUrls) {
        this.pastTripDetails.thumbnailContentView.removeAllViews();
        int count = photoUrls.count();
        for (int i = 0; i < count; i++) {
            String url = (String)photoUrls.objectAtIndex(i);
            Thumbnail thumbnail = new Thumbnail();
            loadUrlToThumbnail(url, thumbnail);

            this.pastTripDetails.thumbnailContentView.addView(thumbnail.widget);
            thumbnails.add(thumbnail);
        }
        for (int i = count; i < 3; i++) {
            Thumbnail thumbnail = new Thumbnail();
            loadResToThumbnail(R.drawable.door, thumbnail);
            this.pastTripDetails.thumbnailContentView.addView(thumbnail.widget);
            thumbnails.add(thumbnail);
        }

        if (photoUrls.count() >= 3) {
            pastTripDetails.cameraButton.setEnabled(false);
        }
    }

    /**
     * Marks the slot as free. resize(0, h) keeps the aspect ratio, and h is 140 points in pixels,
     * e.g. 280 at scale 2.0.
     */
    static public void loadResToThumbnail(int resId, Thumbnail thumbnail) {
        thumbnail.isEmpty = true;
        Picasso.get()
            .load(resId)
            .resize(0, (int)(140 * UIScreen.mainScreen().scale))
            .into(thumbnail.addImageToSlotTarget);
    }

    static public void loadUrlToThumbnail(String url, Thumbnail thumbnail) {
        thumbnail.isEmpty = false;
        Picasso.get()
            .load(url)
            .resize(0, (int)(140 * UIScreen.mainScreen().scale))
            .into(thumbnail.addImageToSlotTarget);
    }

    /**
     * Same permission-then-capture logic as cameraBtnPressed, with an NSObject parameter.
     */
    void handleCameraBtnPressed(NSObject object) {
        Log.i("ZZZZZ", "handleCameraBtnPressed");
        if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AndroidContext.activity(), new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            takePhoto();
        }
    }

    /**
     * Starts a capture only if some app handles the intent and the output file could be created;
     * otherwise it returns silently. The FileProvider authority must match the provider declared
     * in the manifest for getUriForFile to succeed.
     */
    public static void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(AndroidContext.activity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(AndroidContext.activity(),
                    "com.belvidex.fileprovider",
                    photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                AndroidContext.activity().startActivityForResult(takePictureIntent, UIKit.IMAGE_CAPTURE_REQUEST_CODE);
            }
        }
    }

    /**
     * createTempFile adds a unique part to the name, so two captures in the same second still get
     * separate files in the app's external pictures directory.
     */
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = AndroidContext.activity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",   /* suffix */
            storageDir      /* directory */
        );

        // Remember the path so the captured photo can be loaded afterwards
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns the first placeholder slot in list order, or null when every slot holds a photo.
     */
    Thumbnail findFreeSlot() {
        for (Thumbnail thumbnail : thumbnails) {
            if (thumbnail.isEmpty) {
                return thumbnail;
            }
        }
        return null;
    }

    /**
     * Fills the first free slot, e.g. the second slot when one photo already exists; with no free
     * slot the capture is ignored.
     */
    void takePictureSuccess(Notification notification) {
        Log.i("ZZZZZ", "takePictureSuccess");
        Thumbnail slot = findFreeSlot();
        if (slot != null) {
            // The slot is marked taken at once so a later capture cannot pick it before its image
            // finishes loading.
            slot.isEmpty = false;
            DriverApi api = DriverApiImpl.Companion.instance();
            NSDictionary driver = api.getDriverInfo();

            double longitude = 0;
            double latitude = 0;

            CLLocation location = AppDelegate.instance().currentLocation;
            if (location != null) {
                latitude = location.coordinate().latitude();
                longitude = location.coordinate().longitude();
            }

            DateFormatter df = new DateFormatter();
            // UploadTime is formatted in UTC with milliseconds, matching the pattern used to parse
            // the server's timestamps.
            df.timeZone(NSTimeZone.name("UTC"));
            df.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            // dict is built before the loads below because uploadImageTarget reads it when the
            // bitmap arrives.
            slot.dict = NSDictionary.dictionaryWithObjectsAndKeys(
                latitude, "DeliveryLatitute",
                longitude, "DeliveryLongitute",
                booking.object_forKey("OrderNumber"), "OrderNumber",
                booking.object_forKey("AccountNumber"), "AccountNumber",
                driver.object_forKey("DriverId"), "DriverId",
                booking.object_forKey("DispatchSystemId"), "DispatchSystemId",
                booking.object_forKey("DispatchBookingId"), "DispatchBookingId",
                booking.object_forKey("BookingId"), "BookingId",
                df.string_from(new com.obbebex.foundation.Date()), "UploadTime");

            // The upload copy is scaled to 640 pixels high, while the line below loads the same
            // file again at thumbnail size for display.
            Picasso.get()
                .load("file://" + currentPhotoPath)
                .resize(0, 640)
                .into(slot.uploadImageTarget);

            loadUrlToThumbnail("file://" + currentPhotoPath, slot);
        }

        // Checked even when no slot was filled, so the camera button ends disabled whenever all
        // slots are taken.
        if (findFreeSlot() == null) {
            pastTripDetails.cameraButton.setEnabled(false);
        }
    }


    /**
     * Driver notes are hidden although their text is still set. Each timestamp is parsed as a UTC
     * pattern with milliseconds, shifted to Melbourne and shown as "hh:mm a dd/MM/yyyy".
     * RequestedOn is read with no absence check, so it must be present.
     */
    void loadCurrentBooking(NSDictionary item) {
        pastTripDetails.driverNotesHeader.setVisibility(View.GONE);
        pastTripDetails.driverNotes.setVisibility(View.GONE);

        String v = (String)item.object_forKey("AccountNumber");
        pastTripDetails.accountNumber.setText(v);

        v = (String)item.object_forKey("OrderNumber");
        pastTripDetails.orderNumber.setText(v);

        DateFormatter df = new DateFormatter();
        df.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        com.obbebex.foundation.Date date = df.date_from(item.object_forKey("RequestedOn").toString());
        date = com.obbebex.foundation.Date.date(TimeUtils.convertTimeZone(date.date(), TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne")));
        df.dateFormat("hh:mm a dd/MM/yyyy");
        pastTripDetails.requestTime.setText(df.string_from(date));

        v = (String)item.object_forKey("Price");
        pastTripDetails.price.setText(v);

        // Both a missing key and the literal string "null" count as absent and show "Unavailable".
        if (item.object_forKey("PickedUpOn") != null && !"null".equals(item.object_forKey("PickedUpOn").toString())) {
            // The shared formatter is switched back to the parse pattern before each parse,
            // because the previous block left it on the display pattern.
            df.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            date = df.date_from(item.object_forKey("PickedUpOn").toString());
            date = com.obbebex.foundation.Date.date(TimeUtils.convertTimeZone(date.date(), TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne")));
            df.dateFormat("hh:mm a dd/MM/yyyy");
            pastTripDetails.pickupTime.setText(df.string_from(date));
        } else {
            pastTripDetails.pickupTime.setText("Unavailable");
        }

        v = (String)item.object_forKey("PuSuburb");
        pastTripDetails.pickupLocation.setText(v);

        if (item.object_forKey("CompletedOn") != null && !"null".equals(item.object_forKey("CompletedOn").toString())) {
            String s = item.object_forKey("CompletedOn").toString();
            df.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            date = df.date_from(s);
            date = com.obbebex.foundation.Date.date(TimeUtils.convertTimeZone(date.date(), TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne")));
            df.dateFormat("hh:mm a dd/MM/yyyy");
            pastTripDetails.dropoffTime.setText(df.string_from(date));
        } else {
            pastTripDetails.dropoffTime.setText("Unavailable");
        }

        if (item.object_forKey("DestSuburb") != null && !"null".equals(item.object_forKey("DestSuburb").toString())) {
            pastTripDetails.dropoffLocation.setText((String)item.object_forKey("DestSuburb"));
        } else {
            pastTripDetails.dropoffLocation.setText("Unavailable");
        }

        v = (String)item.object_forKey("DriverNote");

        pastTripDetails.driverNotes.setText(v);

        pastTripDetails.verifyButton.setOnClickListener(view->{
            displayProofOfAge();
        });
    }

    private void displayProofOfAge() {
        ProofOfAgeViewController viewController = new ProofOfAgeViewController();
        // Both outcomes call this controller's dismiss_animated_completion, so the verification
        // result is not told apart here.
        viewController.delegate = new ProofOfAgeDelegate() {

            @Override
            public void success() {
                dismiss_animated_completion(true, null);
            }

            @Override
            public void unableToVerify() {
                dismiss_animated_completion(true, null);
            }
        };

        viewController.booking = this.booking;
        viewController.view(new UIView());
        // The proof-of-age screen receives the same booking and is pushed onto the navigation
        // stack.
        navigationController.pushViewController_animated(viewController, true);
    }

    /**
     * Wraps the pod_container layout and keeps no child references.
     */
    class PodContainer extends UIView {
        @Override
        protected View initAndroidWidget() {
            LayoutInflater inflater = (LayoutInflater) AndroidContext.activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pod_container, null);
            view.setLayoutParams(getDefaultLayoutParams());
            return view;
        }
    }

    /**
     * Wraps the pod_thumbnail layout and exposes its thumbnail_content row.
     */
    class ThumbnailContainer extends UIView {
        LinearLayout thumbnailContentView;

        @Override
        protected View initAndroidWidget() {
            LayoutInflater inflater = (LayoutInflater) AndroidContext.activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pod_thumbnail, null);

            thumbnailContentView = view.findViewById(R.id.thumbnail_content);

            view.setLayoutParams(getDefaultLayoutParams());
            return view;
        }
    }

    /**
     * Inflates the active_booking_details layout, hides its booking number row, and keeps
     * references to the labels, sections and buttons that viewDidLoad and loadCurrentBooking fill
     * in.
     */
    class PastTripDetails extends UIView {
        TextView requestTime, orderNumber, accountNumber, pickupTime, dropoffTime, pickupLocation, dropoffLocation, driverNotes, price;
        View podContainer, poaContainer;
        LinearLayout thumbnailContentView, driverNotesHeader;
        ImageButton cameraButton;
        Button verifyButton;

        @Override
        protected View initAndroidWidget() {
            LayoutInflater inflater = (LayoutInflater) AndroidContext.activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.active_booking_details, null);

            View bookingNumberLabel = view.findViewById(R.id.booking_number_label);
            View bookingNumberValue = view.findViewById(R.id.booking_number_value);
            bookingNumberLabel.setVisibility(View.GONE);
            bookingNumberValue.setVisibility(View.GONE);

            accountNumber = view.findViewById(R.id.account_number_value);
            orderNumber = view.findViewById(R.id.order_number_value);
            requestTime = view.findViewById(R.id.request_time_value);
            price = view.findViewById(R.id.price_value);
            pickupTime = view.findViewById(R.id.pickup_time_value);
            pickupLocation = view.findViewById(R.id.pickup_addr_value);
            dropoffLocation = view.findViewById(R.id.dropoff_addr_value);
            dropoffTime = view.findViewById(R.id.dropoff_time_value);
            driverNotes = view.findViewById(R.id.driver_notes_value);

            podContainer = view.findViewById(R.id.podContainer);
            poaContainer = view.findViewById(R.id.proof_of_age);
            thumbnailContentView = view.findViewById(R.id.thumbnail_content);
            cameraButton = view.findViewById(R.id.camera_button);
            driverNotesHeader = view.findViewById(R.id.driver_notes_header);

            verifyButton = view.findViewById(R.id.verifyBtn);

            view.setLayoutParams(getDefaultLayoutParams());
            return view;
        }
    }

}
