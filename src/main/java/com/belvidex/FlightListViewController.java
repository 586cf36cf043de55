/*
 * Shows a searchable table of flights fetched in the background, then hands the chosen flight to a
 * detail screen. viewDidLoad registers for the API's flight-list success and failure notifications
 * and starts loadFlightList off the main thread. The success handler stores the full list in
 * results and copies it into searchResults, which every table callback reads. Typing in the search
 * field rebuilds searchResults from results by flight-number prefix, and cancel or leaving the
 * screen restores it. A row tap records selectedRow and fires the detail segue, whose preparation
 * reads that row back out of searchResults.
 */
package com.belvidex;

import android.graphics.Color;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.Date;
import com.obbebex.foundation.DateFormatter;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSRange;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIKit;
import com.obbebex.uikit.UIStoryboardSegue;
import com.obbebex.uikit.UITableView;
import com.obbebex.uikit.UITableViewCell;
import com.obbebex.uikit.UITableViewDataSource;
import com.obbebex.uikit.UITableViewDelegate;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UITextFieldDelegate;
import com.obbebex.uikit.UIViewController;

public class FlightListViewController extends UIViewController implements UITableViewDataSource, UITableViewDelegate, UITextFieldDelegate {

    UITableView tableView;
    UITextField searchText;
    /**
     * Holds the unfiltered list from the last successful load; searchResults below is the filtered
     * list the table shows, and every row index points into that filtered list.
     */
    NSArray results;
    /**
     * Set by a row tap and cleared when the view next appears; it both blocks repeat taps and
     * tells prepareForSegue which row to show.
     */
    NSIndexPath selectedRow;
    /**
     * Passed unchanged to the API request in loadFlightList; this class never assigns it.
     */
    NSDictionary flightInfo;
    UIActivityIndicatorView indicatorView;
    NSMutableArray searchResults = new NSMutableArray();
    Tracker mTracker;
    AppEventLogger eventLogger;

    DriverApi driverApi;

    public void viewDidLoad() {
        driverApi = DriverApiImpl.Companion.instance();

        // Both observers are registered before the background load starts, so a fast response
        // cannot be posted before anyone is listening.
        NotificationCenter.Default().addObserver(this,
                selector("handleApiSuccess(_:)"), DriverApi.Companion.getFLIGHT_LIST_SUCCESS());

        NotificationCenter.Default().addObserver(this,
                selector("handleApiFailed(_:)"), DriverApi.Companion.getFLIGHT_LIST_FAILED());

        // Runs loadFlightList on a background thread so the request does not block viewDidLoad.
        this.performSelectorInBackground(selector("loadFlightList"));

        AppDelegate appDelegate = AppDelegate.instance();

        mTracker = appDelegate.getDefaultTracker();
        mTracker.setScreenName(title());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        eventLogger = new AppEventLogger();
    }

    public void viewDidUnload() {
        // Removes the two observers added in viewDidLoad so no further list notifications reach
        // this controller.
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getFLIGHT_LIST_SUCCESS(), this);
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getFLIGHT_LIST_FAILED(), this);
    }

    public void viewDidAppear(boolean animated) {
        // Clearing selectedRow re-enables row taps after returning from the detail screen.
        selectedRow = null;
    }

    public void viewWillAppear(boolean animated)
    {
        super.viewWillAppear(animated);
        AppEventLogger.logScreen(AndroidContext.activity(), "flight_list");
    }

    void handleApiSuccess(Notification n) {
        indicatorView.stopAnimating();
        results = (NSArray) n.object();
        // Both lists are replaced wholesale, so any filter typed before the response arrived is
        // discarded.
        searchResults.removeAllObjects();
        searchResults.addObjectsFromArray(results);
        GlobalFunctions.print("result.count = " + results.count());
        // The reload is queued on the main thread without waiting, so this handler works from
        // whichever thread posted the notification.
        tableView.performSelector_onMainThread_with_waitUntilDone(selector("reloadData"), null, false);
    }

    void handleApiFailed(Notification n) {
        indicatorView.stopAnimating();
        NSError error = (NSError) n.object();
        // The alert text comes from the error's userInfo under the keys title and message, each
        // cast to String.
        NSDictionary dict = error.userInfo();

        UIAlertView alert = new UIAlertView((String) dict.object_forKey("title"),
                (String) dict.object_forKey("message"), null, "OK", null);

        alert.show();
    }

    void loadFlightList() {
        GlobalFunctions.print("loadFlightList");
        indicatorView.startAnimating();
        driverApi.loadFlightList(flightInfo);
    }

    /**
     * The row count follows the filtered list, matching the indexes used by cellForRow and
     * prepareForSegue.
     */
    public int tableView_tableView_numberOfRowsInSection(UITableView t, int section) {
        if (searchResults != null)
           return searchResults.count();
        return 0;
    }

    public UITableViewCell tableView_tableView_cellForRowAtIndexPath(UITableView t, NSIndexPath indexPath) {
        FlightItemCell cell = (FlightItemCell) t.dequeueReusableCellWithIdentifier("flightItemCell");

        // Each row dictionary supplies flight, name, time and status; status is cast to String
        // while the others go through toString.
        NSDictionary dict = (NSDictionary) searchResults.objectAtIndex(indexPath.row());
        cell.flightNumberText.text(dict.object_forKey("flight").toString());
        cell.airlineText.text(dict.object_forKey("name").toString());
        cell.timeText.text(dict.object_forKey("time").toString());
        cell.statusText.text((String) dict.object_forKey("status"));
        String logo = (String) dict.object_forKey("logo");

        // A non-empty logo value is loaded into the cell in the background and the carrier label
        // is hidden; an empty or absent logo shows the airline text on a single line instead.
        if (logo != null && logo.length() > 0) {
            cell.logoText.hidden(false);
            cell.carrierText.hidden(true);
            cell.performSelector_inBackground_with(selector("loadLogo(_:)"), new NSString(logo, null));

        } else {
            cell.logoText.hidden(true);
            cell.carrierText.hidden(false);
            cell.carrierText.text(dict.object_forKey("airline").toString());
            cell.carrierText.singleLine();
        }

        return cell;
    }

    void didSelectRowAtIndexPath_tableView_indexPath(UITableView t, NSIndexPath indexPath) {
        // Only the first tap is accepted until viewDidAppear clears selectedRow, so a quick double
        // tap fires one segue.
        if (selectedRow == null) {
            selectedRow = indexPath;
            performSegue_withIdentifier_sender("FlightListToDetailSegue", null);
        }
    }

    protected void prepareForSegue(UIStoryboardSegue stg, NSObject sender) {
        // Reads the tapped row from searchResults, so the filtered list has to be unchanged
        // between the tap and this call.
        NSDictionary dict = (NSDictionary) searchResults.objectAtIndex(selectedRow.row());

        FlightDetailViewController dest = (FlightDetailViewController) stg.getDestinationViewController();
        dest.flightTimeLabel.text(dict.object_forKey("time").toString());

        DateFormatter df = new DateFormatter();
        df.dateFormat("yyyy-MM-dd");
        Date date = null;

        // Dates are parsed as yyyy-MM-dd; a missing date falls back to the current time, and if
        // parsing yields null the label is blanked below.
        if (dict.object_forKey("date") != null)
            date = df.date_from(dict.object_forKey("date").toString());
        else
            date = new Date();

        if (date != null) {
            df.dateFormat("dd MMM yyyy");
            // Reformats as day, short month name and year, then strips every period, so a month
            // abbreviation written as "Sept." appears as "Sept".
            String strDate = df.string_from(date).replaceAll("\\.","");
            dest.flightDateLabel.text(strDate);
        } else {
            dest.flightDateLabel.text("");
        }

        dest.statusLabel.text(dict.object_forKey("status").toString().trim());
        dest.statusLabel.backgroundColor(new UIColor(Color.parseColor("#85C1E9")));
        dest.destLabel.text(dict.object_forKey("name").toString());

        // With a logo the URL is handed to the detail screen; only without one does the carrier
        // text get the airline name.
        if (dict.object_forKey("logo") != null) {
            dest.logoUrl = dict.object_forKey("logo").toString();
        } else {
            dest.carrierText.text(dict.object_forKey("airline").toString());
        }

        // The title is "#" plus the flight value, e.g. flight AB123 gives "#AB123".
        dest.title("#" + dict.object_forKey("flight"));
        // Stores the flight number under the flight key for the flight-details event, then logs
        // that event with the stored parameters.
        eventLogger.setValue(dict.object_forKey("flight").toString(), "flight", AppEventLogger.kEventFlightDetails);
        AppEventLogger.logEventWithName(AppEventLogger.kEventFlightDetails, eventLogger.logParameters(AppEventLogger.kEventFlightDetails));
    }

    /**
     * Filters using the field's current text, which already holds the edit when the delegate is
     * asked.
     */
    public boolean shouldChangeTextInRange(UITextField t, NSRange range, NSString replacementString) {
        // Clearing first means each keystroke rebuilds the filter from results instead of
        // narrowing the previous result.
        searchResults.removeAllObjects();

        String searchStr = "";

        if (searchText != null && searchText.text() != null)
            searchStr = searchText.text();

        if (results!= null) {
            for (int i = 0; i < results.count(); i++) {
                NSDictionary dict = (NSDictionary) results.objectAtIndex(i);

                // The prefix match is case-sensitive; an empty search string matches every entry
                // that has a flight value, and entries without one are always left out.
                if (dict.object_forKey("flight") != null && dict.object_forKey("flight").toString().startsWith(searchStr))
                    searchResults.addObject(dict);
            }

            // The reload happens only once results exists; before the first load the cleared list
            // is left without a reload.
            tableView.performSelector_onMainThread_with_waitUntilDone(selector("reloadData"), null, false);
        }

        return true;
    }

    public void viewDidDisappear(boolean animated) {
        // Empties the field, then rebuilds searchResults; with the field now empty the prefix test
        // keeps every entry that has a flight value, so the full list shows on return.
        searchText.text("");
        searchResults.removeAllObjects();

        if (results != null) {
            for (int i = 0; i < results.count(); i++) {
                NSDictionary dict = (NSDictionary) results.objectAtIndex(i);
                if (dict.object_forKey("flight") != null && dict.object_forKey("flight").toString().startsWith(searchText.text()))
                    searchResults.addObject(dict);
            }
        }
    }

    public boolean textFieldShouldBeginEditing(UITextField t)
    {
        // Sends an analytics event each time the search field is about to gain focus; returning
        // true lets editing begin.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Form")
                .setAction("Touch")
                .setLabel("Search")
                .build());

        return true;
    }

    void handleCancelBtnPressed(NSObject sender) {
        // Restores the unfiltered list, reloads on the main thread, hides the keyboard and empties
        // the field.
        searchResults.removeAllObjects();
        searchResults.addObjectsFromArray(results);
        tableView.performSelector_onMainThread_with_waitUntilDone(selector("reloadData"), null, false);
        UIKit.hideKeyboard();
        searchText.text("");
    }

    public boolean textFieldShouldReturn(UITextField t) {
        // The return key is accepted with no further action.
        return true;
    }
}
