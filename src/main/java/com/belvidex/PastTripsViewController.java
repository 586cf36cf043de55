/*
 * Shows the driver's past trips in a table and opens a detail screen for the chosen trip.
 * viewDidLoad subscribes to the past-trips success and failure notifications and starts the
 * spinner. viewWillAppear then asks DriverApi to load the trips on a background thread. The result
 * comes back only through those notifications: on success the array is stored in data and the
 * table reloads, and on failure an alert is shown. Rows show trips newest-index-first, and
 * prepareForSegue maps the selected row back to a trip with the same reversed index formula.
 */
package com.belvidex;

import android.graphics.Color;
import android.widget.TextView;

import com.belvidex.common.TimeUtils;
import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.Date;
import com.obbebex.foundation.DateFormatter;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTimeZone;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIStoryboardSegue;
import com.obbebex.uikit.UITableView;
import com.obbebex.uikit.UITableViewCell;
import com.obbebex.uikit.UITableViewDataSource;
import com.obbebex.uikit.UITableViewDelegate;
import com.obbebex.uikit.UIViewController;

import java.util.TimeZone;

public class PastTripsViewController extends UIViewController implements UITableViewDataSource, UITableViewDelegate {

    UITableView tableView;
    UIActivityIndicatorView indicatorView;

    /**
     * Stays null until the first success notification, so the row count is 0 until then; it is
     * replaced whole on each later success.
     */
    NSArray data;
    DriverApi driverApi;
    Tracker mTracker;

    /**
     * Set by didSelectRow just before the segue and read in prepareForSegue, so the segue must
     * only be started from row selection.
     */
    NSIndexPath selectedRow;

    @Override
    public void viewDidLoad() {
        title("Past Trips");
        // Sends a screen view named PastTrip; a second screen view named Past Trips is sent at the
        // end of this method.
        Tracker tracker = AppDelegate.instance().getDefaultTracker();
        tracker.setScreenName("PastTrip");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        driverApi = DriverApiImpl.Companion.instance();

        // Subscribing here, before viewWillAppear starts the load, means the result notification
        // has a handler when it arrives.
        NotificationCenter.Default().addObserver(this, selector("handleApiSuccess(_:)"),
                DriverApi.Companion.getGET_PAST_TRIPS_SUCCESS());
        NotificationCenter.Default().addObserver(this, selector("handleApiFailed(_:)"),
                DriverApi.Companion.getGET_PAST_TRIPS_FAILED());

        // Stopped by whichever of handleApiSuccess or handleApiFailed runs.
        indicatorView.startAnimating();
        mTracker = AppDelegate.instance().getDefaultTracker();
        mTracker.setScreenName("Past Trips");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);
        // Runs on every appearance, so returning to this screen reloads the list.
        performSelectorInBackground(selector("loadPastTrips"));
    }

    @Override
    public void viewDidUnload() {
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getGET_PAST_TRIPS_SUCCESS(), this);
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getGET_PAST_TRIPS_FAILED(), this);
    }

    void loadPastTrips() {
        driverApi.loadPastTrips();
    }

    void handleApiSuccess(Notification notification) {
        indicatorView.stopAnimating();
        // The notification object is expected to be the array of trip dictionaries that the table
        // cells read.
        data = (NSArray) notification.object();
        GlobalFunctions.print("handleApiSuccess: " + data.count());
        tableView.reloadData();
    }

    void handleApiFailed(Notification notification) {
        indicatorView.stopAnimating();
        NSError error = (NSError) notification.object();
        // The alert title and message are read from the "title" and "message" keys of the error's
        // userInfo.
        NSDictionary errors = error.userInfo();
        UIAlertView alertView = new UIAlertView((String) errors.object_forKey("title"),
                (String) errors.object_forKey("message"), null, "OK", null);
        alertView.show();
    }

    @Override
    public int tableView_tableView_numberOfRowsInSection(UITableView tableView, int section) {
        if (data != null) {
            return data.count();
        } else {
            return 0;
        }
    }

    @Override
    public UITableViewCell tableView_tableView_cellForRowAtIndexPath(UITableView tableView, NSIndexPath indexPath) {
        // With 5 trips, row 0 shows index 4 and row 4 shows index 0.
        PastTripsCell cell = (PastTripsCell) tableView.dequeueReusableCellWithIdentifier("pastTripsRowCell");
        // Rows are listed in reverse order of the loaded trips
        NSDictionary trip = (NSDictionary) data.objectAtIndex(data.count() - indexPath.row() - 1);
        cell.pickupText.text((String) trip.object_forKey("PuSuburb"));

        // A missing key and a value whose string form is "null" are both shown as Unavailable.
        if (trip.object_forKey("DestSuburb") == null || "null".equals(trip.object_forKey("DestSuburb").toString())) {
            cell.destText.text("Unavailable");
        } else {
            cell.destText.text((String) trip.object_forKey("DestSuburb"));
        }

        // Without a pickup time, both the time and the date labels fall back to Unavailable.
        if (trip.object_forKey("PickedUpOn") == null || "null".equals(trip.object_forKey("PickedUpOn").toString())) {
            cell.timeText.text("Unavailable");
            cell.dateText.text("Unavailable");
        } else {
            String dateStr = (String) trip.object_forKey("PickedUpOn");
            // The stored text is parsed as a UTC timestamp with milliseconds, in the pattern set
            // just below.
            DateFormatter formatter = new DateFormatter();
            NSTimeZone utcTimezone = NSTimeZone.name("UTC");
            formatter.timeZone(utcTimezone);
            formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

            // The parsed instant goes through TimeUtils.convertTimeZone from UTC to
            // Australia/Melbourne, and the formatter is then switched to the Melbourne zone for
            // output.
            Date melbourneDate = Date.date(TimeUtils.convertTimeZone(formatter.date_from(dateStr).date(),
                    TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne")));

            formatter.timeZone(NSTimeZone.name("Australia/Melbourne"));

            // Hour is 12-hour "hh" alongside an AM/PM marker, so 14:30 reads "02:30 PM".
            formatter.dateFormat("hh:mm a");
            cell.timeText.text(formatter.string_from(melbourneDate));

            // Day, short month name and two-digit year.
            formatter.dateFormat("dd MMM yy");
            cell.dateText.text(formatter.string_from(melbourneDate));
        }


        // The raw Android TextView is needed because the text colour is set on it directly.
        TextView typeText = (TextView) cell.typeText.widget;
        Boolean isParcelBooking = (Boolean) trip.object_forKey("IsParcelBooking");
        // A missing flag counts as not a parcel; the null check keeps the unboxing from failing.
        if (isParcelBooking != null && isParcelBooking) {
            cell.typeText.text("Parcel");
            NSArray pictures = (NSArray) trip.object_forKey("DeliveryPhotosUrls");
            // Green when at least one delivery photo URL is present; red when the list is empty or
            // the key is missing.
            if (pictures != null && pictures.count() > 0) {
                typeText.setTextColor(Color.parseColor("#417F00"));
            } else {
                typeText.setTextColor(Color.RED);
            }
        } else {
            // Non-parcel trips get empty type text, which also replaces text left in a reused
            // cell.
            cell.typeText.text("");
        }
        return cell;
    }

    void didSelectRowAtIndexPath_tableView_indexPath(UITableView tableView, NSIndexPath indexPath) {
        this.selectedRow = indexPath;
        performSegue_withIdentifier_sender("PastTripsToDetailSegue", null);
    }

    @Override
    protected void prepareForSegue(UIStoryboardSegue segue, NSObject sender) {
        PastTripsDetailViewController destController = (PastTripsDetailViewController) segue.getDestinationViewController();
        // Uses the same reversed index as cellForRow, so the detail shows the trip that was
        // tapped.
        destController.booking = (NSDictionary) data.objectAtIndex(data.count() - this.selectedRow.row() - 1);
    }
}
