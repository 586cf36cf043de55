/*
 * Shows a table of past logins, one row per record with the car number and the logon and logoff
 * times. On load it registers for the API's past-logins success and failure notifications, then
 * starts the fetch in the background. The success handler stores the returned array in data and
 * reloads the table. The failure handler shows an alert built from the error. The table callbacks
 * read data, parse each record's UTC timestamps, shift them to Melbourne time and format them, and
 * viewWillUnload removes both observers.
 */
package com.belvidex;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.DateFormatter;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UITableView;
import com.obbebex.uikit.UITableViewCell;
import com.obbebex.uikit.UITableViewDataSource;
import com.obbebex.uikit.UITableViewDelegate;
import com.obbebex.uikit.UIViewController;

import java.util.Date;
import java.util.TimeZone;

public class PastLoginsViewController extends UIViewController implements UITableViewDataSource, UITableViewDelegate {
    DriverApi driverApi;

    /**
     * Records from the last successful fetch; null until the first success notification, so the
     * table reports zero rows until then.
     */
    NSArray data;

    Tracker mTracker;

    UITableView tableView;

    // Shifts the instant by the difference between the two zones' current offsets.
    static public Date convertTimeZone(Date date, TimeZone orgTimezone, TimeZone targetTimezone) {
        // Offsets are in milliseconds, and each includes DST savings when that zone is in daylight
        // time at the given instant; e.g. UTC to Melbourne during its daylight time gives source 0
        // and target 36,000,000 + 3,600,000, so 02:00 becomes 13:00.
        long sourceOffset;
        long targetOffset;
        sourceOffset = orgTimezone.getRawOffset();
        if (orgTimezone.inDaylightTime(date)) {
            sourceOffset = sourceOffset + orgTimezone.getDSTSavings();
        }
        targetOffset = targetTimezone.getRawOffset();
        if (targetTimezone.inDaylightTime(date)) {
            targetOffset = targetOffset + targetTimezone.getDSTSavings();
        }

        return new Date(date.getTime() + (targetOffset - sourceOffset));
    }

    @Override
    public void viewDidLoad() {
        title("Past Logins");

        Tracker t = AppDelegate.instance().getDefaultTracker();
        t.setScreenName("PastLogins");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        driverApi = DriverApiImpl.Companion.instance();
        // Observers are added before the background request starts, so a fast reply is not posted
        // before anything listens for it.
        NotificationCenter.Default().addObserver(this, selector("handleApiSuccess(_:)"), DriverApi.Companion.getGET_PAST_LOGINS_SUCCESS());
        NotificationCenter.Default().addObserver(this, selector("handleApiFailed(_:)"), DriverApi.Companion.getGET_PAST_LOGINS_FAILED());

        // loadTableData runs off the main thread, and its result comes back only through the two
        // notifications registered above.
        performSelectorInBackground(selector("loadTableData"));

        mTracker = AppDelegate.instance().getDefaultTracker();
        mTracker.setScreenName("Past Logins");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void viewWillUnload() {
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getGET_PAST_LOGINS_SUCCESS(), this);
        NotificationCenter.Default().removeObserver(DriverApi.Companion.getGET_PAST_LOGINS_FAILED(), this);
    }

    void loadTableData() {
        driverApi.loadPastLogins();
    }

    void handleApiSuccess(Notification notification) {
        // The success notification's object is the whole array of login records; it replaces any
        // earlier data before reloadData re-queries the row count and the cells.
        this.data = (NSArray)notification.object();
        tableView.reloadData();
    }

    void handleApiFailed(Notification notification) {
        NSError error = (NSError)notification.object();
        // The error's userInfo must carry "title" and "message" strings, which become the alert's
        // title and body with a single OK button.
        NSDictionary info = error.userInfo();
        UIAlertView alertView = new UIAlertView((String)info.object_forKey("title"), (String)info.object_forKey("message"), null, "OK", null);
        alertView.show();
    }

    @Override
    public int tableView_tableView_numberOfRowsInSection(UITableView tableView, int section) {
        if (data != null) {
            return data.count();
        }
        return 0;
    }

    @Override
    public UITableViewCell tableView_tableView_cellForRowAtIndexPath(UITableView tableView, NSIndexPath indexPath) {
        // Cells dequeued under "pastLoginsCell" are cast to PastLoginsCell; each record is a
        // dictionary read by the keys CarNumber, LogonTime and LogoffTime.
        PastLoginsCell cell = (PastLoginsCell)tableView.dequeueReusableCellWithIdentifier("pastLoginsCell");

        NSDictionary item = (NSDictionary)data.objectAtIndex(indexPath.row());

        cell.carNoLabel.text(item.object_forKey("CarNumber").toString());

        String logonTime = (String)item.object_forKey("LogonTime");
        DateFormatter df = new DateFormatter();
        // Parses with milliseconds, shifts from UTC to Melbourne, then formats twice: a 12-hour
        // time with AM/PM, and the day, short month name and year.
        df.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        Date date = convertTimeZone(df.date_from(logonTime).date(), TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne"));
        df.dateFormat("hh:mm a");
        cell.logonTimeText.text(df.string_from(com.obbebex.foundation.Date.date(date)));

        df.dateFormat("dd MMM yyyy");
        cell.logonDate.text(df.string_from(com.obbebex.foundation.Date.date(date)));

        String logoffTime = (String)item.object_forKey("LogoffTime");

        // The fresh formatter needs the parse pattern again before reading the logoff time; the
        // display patterns set above would not parse it.
        df = new DateFormatter();
        df.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        date = convertTimeZone(df.date_from(logoffTime).date(), TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne"));
        df.dateFormat("hh:mm a");
        cell.logoffTimeText.text(df.string_from(com.obbebex.foundation.Date.date(date)));

        df.dateFormat("dd MMM yyyy");
        cell.logoffDate.text(df.string_from(com.obbebex.foundation.Date.date(date)));

        return cell;
    }
}
