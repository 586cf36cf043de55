/*
 * Shows one booking's details, counts down to its requested time once a second, and lets the user
 * release the booking back. viewDidLoad adds DetailsView, whose inflated widgets fill the text
 * fields, then registers the release observers and starts the timer. viewWillAppear then fills in
 * the texts and the avatar, so booking must be set before the view appears. Releasing goes through
 * a confirmation alert, a progress indicator and releaseBooking; the observer then dismisses the
 * indicator and either refreshes client bookings and pops the screen or shows the server's error.
 * viewWillUnload stops the timer and removes the observer.
 */
package com.belvidex.chastel;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvidex.R;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertView2;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ClientDetailsViewController extends UIViewController {
    /**
     * Records the start time so dismissProgressIndicator can keep the indicator up for a minimum
     * time.
     */
    void showProgressIndicator(String title) {
        processingIndicator = new ProcessIndicator(title);
        processingIndicator.show();
        indicatorStartTime = new Date().getTime();
    }

    // Keeps the indicator visible for at least PROCESSING_INDICATOR_TIMEOUT ms before running onCompleted.
    void dismissProgressIndicator(final Runnable onCompleted) {
        // With no indicator ever shown, nothing happens, and onCompleted does not run either.
        if (processingIndicator != null) {
            long executionTime = new Date().getTime() - indicatorStartTime;
            if (executionTime >= PROCESSING_INDICATOR_TIMEOUT) {
                processingIndicator.dismiss();
                if (onCompleted != null) {
                    AndroidContext.activity().runOnUiThread(onCompleted);
                }
            } else {
                // Example: if the reply comes 200 ms after the indicator appeared, this retries in
                // 300 ms. The retry then finds 500 ms have passed, dismisses the indicator and
                // runs onCompleted on the UI thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissProgressIndicator(onCompleted);
                    }
                }, PROCESSING_INDICATOR_TIMEOUT - executionTime);
            }
        }
    }

    /**
     * Minimum time, in milliseconds, that the indicator stays visible.
     */
    final static int PROCESSING_INDICATOR_TIMEOUT = 500;
    ProcessIndicator processingIndicator;
    long indicatorStartTime = 0;

    /**
     * The booking shown here. It must hold preferred_status and booking_details dictionaries.
     */
    NSDictionary<String, Object> booking;

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        view().backgroundColor(new UIColor(1.0, 0x93 / 255.0, 0.0, 1.0));
        DetailsView detailsView = new DetailsView();
        view().addSubView(detailsView);
        // The top edge is pulled above the view's top by the status bar height plus 40, so the
        // details cover that area too.
        detailsView._bindToTop(view(), -UIScreen.mainScreen().statusBarHeight - 40);
        detailsView._bindToLeft(view(), 0.0);
        detailsView._bindToBottom(view(), 0.0);
        detailsView._bindToRight(view(), 0.0);

        // Registered here and removed in viewWillUnload, so a release result that arrives after
        // unload is not seen by this screen.
        NotificationCenter.Default().addObserver(observer, selector("handleReleaseBookingsSuccess(_:)"), 
                ChastelApi.ReleaseBookingsSuccess);
        NotificationCenter.Default().addObserver(observer, selector("handleReleaseBookingsFailed(_:)"),
                ChastelApi.ReleaseBookingsFailed);

        startTimer();
    }

    Timer timer;
    TimerTask timerTask;
    final Handler handler = new Handler();

    /**
     * Refreshes the countdown every second, with the first tick after one second. viewWillAppear
     * draws the first value directly.
     */
    void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // Timer ticks come on the Timer's own thread. Posting through handler moves the
                // label update to the looper of the thread that created this controller.
                handler.post(new Runnable() {
                    public void run() {
                        updateTimeLeftCounter();
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }
    
    /**
     * Milliseconds added to the device clock before the remaining time is computed. This class
     * never assigns it, so it is 0 unless another class sets it.
     */
    long diffTime;
     
    ImageView imageView;
    TextView clientNameText;
    TextView pickupText;
    TextView dropOffText;
    TextView fareText;
    TextView timeText;
    TextView timeLeftText;

    public void updateTimeLeftCounter() {
        // Counts down only while the booking's preferred status is OFFERED or ACCEPTED. In any
        // other state, the label keeps its last text.
        NSDictionary<String, Object> bookingStatus = (NSDictionary)booking.object_forKey("preferred_status");
        Object status = bookingStatus.object_forKey("preferred_status");
        if (!"OFFERED".equals(status) && !"ACCEPTED".equals(status)) {
            return;
        }
        NSDictionary<String, Object> bookingDetails = (NSDictionary)booking.object_forKey("booking_details");
        String timeUtc = (String)bookingDetails.object_forKey("requested_time_utc");
        // A requested time that fails to parse leaves the label unchanged.
        try {
            // Parsed by the same UTC formatter that gives the list's diffTime.
            long futureTime = TextUtils.dateFormatter.parse(timeUtc).getTime();
            long now = new Date().getTime();
            // Remaining milliseconds until the requested time, measured against the shifted clock.
            // A time already past shows as zero.
            long intervalMs = futureTime - (now + diffTime);
            if (intervalMs < 0) {
                intervalMs = 0;
            }
            // Example: 90061000 ms gives 1 day with 3661000 left, which gives 1 hour with 61000
            // left, which gives 1 minute and 1 second.
            long intervalDays = intervalMs / (24*60*60*1000);
            long intervalRestMs = intervalMs % (24*60*60*1000);
            long intervalHours = intervalRestMs / (60*60*1000);
            intervalRestMs %= (60*60*1000);
            long intervalMinutes = intervalRestMs / (60*1000);
            intervalRestMs %= (60*1000);
            long intervalSeconds = intervalRestMs / (1000);
            timeLeftText.setText(TextUtils.dateString(intervalDays, intervalHours, intervalMinutes, intervalSeconds));
        }
        catch (ParseException e) {
        }
    }
    
    @Override
    public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);

        // Expects customer_name, pickup_address, dropoff_suburb, fare_eta and requested_time_utc
        // to be present. Only customer_imageurl may be missing.
        NSDictionary<String, Object> bookingDetails = (NSDictionary<String, Object>)booking.object_forKey("booking_details");
        clientNameText.setText(bookingDetails.object_forKey("customer_name").toString());
        pickupText.setText(bookingDetails.object_forKey("pickup_address").toString());
        dropOffText.setText(bookingDetails.object_forKey("dropoff_suburb").toString());
        fareText.setText(bookingDetails.object_forKey("fare_eta").toString());
        timeText.setText(TextUtils.convertToLocalTimeForBookingDetails(bookingDetails.object_forKey("requested_time_utc").toString()));
        updateTimeLeftCounter();

        String imageUrl = (String)bookingDetails.object_forKey("customer_imageurl");
        // No image is loaded when the booking has no image URL.
        if (imageUrl != null) {
            Picasso.get().load(imageUrl).into(imageView);
        }
    }

    @Override
    public void viewWillUnload() {
        // Cancelling stops further ticks, so the countdown no longer updates the labels after
        // unload.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.viewWillUnload();

        NotificationCenter.Default().removeObserver(observer);
    }

    void handleServerErrors(String str) {
        // The same alert as the list's, so the server's status picks the message.
        MyClientsViewController.handleServerErrors(str);
    }

    /**
     * Only button index 0 goes on to release; any other index closes the alert without a request.
     */
    private UIAlertViewDelegate releaseDelegate = (UIAlertView view, int index) -> {
        if (index == 0) {
            doReleaseBooking();
        }
    };

    void handleReleaseBtnPressed() {
        new UIAlertView2("Are You Sure?", "This action will send your booking back to the network", 
            releaseDelegate, "Release booking", "Cancel", null).show();
    }

    void doReleaseBooking() {
        // The indicator is shown before the request, so both result handlers have one to dismiss.
        showProgressIndicator("Releasing booking");
        ChastelApiImpl.instance().releaseBooking(this.booking);
    }

    private NSObject observer = new NSObject() {
        public void handleReleaseBookingsSuccess(final Notification notification) {
            dismissProgressIndicator(new Runnable() {
                public void run() {
                    // Asks for a fresh client bookings list, then pops back to the previous
                    // screen.
                    ChastelApiImpl.instance().getClientBookings();
                    navigationController.popViewController(true);
                }
            });
        }

        public void handleReleaseBookingsFailed(final Notification notification) {
            dismissProgressIndicator(new Runnable() {
                public void run() {
                    // The object is the server's status, or null after a transport error.
                    String status = (String)notification.object();
                    handleServerErrors(status);
                }
            });
        }
    };

    class DetailsView extends UIView {
        /**
         * Inflates the details layout, wires the release button, and stores the widget references
         * in the controller's fields. viewWillAppear and updateTimeLeftCounter write to those
         * fields, so this has to run first.
         */
        @Override
        protected View initAndroidWidget() {
            Activity activity = AndroidContext.activity();
            LayoutInflater inflater = activity.getLayoutInflater();
            View v = inflater.inflate(R.layout.client_details_fragment, null);

            Button button = v.findViewById(R.id.release_button);
            button.setOnClickListener((View view) -> {
                    handleReleaseBtnPressed();                    
                });

            imageView = v.findViewById(R.id.avatar);
            clientNameText = v.findViewById(R.id.client_text);
            timeText = v.findViewById(R.id.time_text);
            pickupText = v.findViewById(R.id.pickup_text);
            dropOffText = v.findViewById(R.id.dropoff_text);
            fareText = v.findViewById(R.id.fare_text);
            timeLeftText = v.findViewById(R.id.timeleft_text);

            v.setLayoutParams(this.getDefaultLayoutParams());
            return v;
        }
    }
}
