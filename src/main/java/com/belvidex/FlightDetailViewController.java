/*
 * Shows the details of one flight. On load it reports a screen view to the analytics tracker. If a
 * logo URL was set, it hides the carrier text and fetches the logo on a background thread through
 * loadImage; otherwise it hides the image view. Each time the screen appears it logs a screen
 * event.
 */
package com.belvidex;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.URL;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIViewController;

public class FlightDetailViewController extends UIViewController {

    @Outlet
    UILabel flightDateLabel;
    @Outlet
    UILabel flightTimeLabel;
    @Outlet
    UILabel destLabel;
    @Outlet
    UILabel flightNumberLabel;
    @Outlet
    UILabel carrierText;
    @Outlet
    UILabel statusLabel;
    @Outlet
    UIImageView logoImage;

    /**
     * Read only once, in viewDidLoad, so it must be set before the view loads; assigning it later
     * does not change which of the logo and carrier text is shown.
     */
    String logoUrl;
    AppEventLogger eventLogger;

    public FlightDetailViewController() {
    }

    @Override
    public void viewDidLoad() {
        Tracker t = AppDelegate.instance().getDefaultTracker();
        t.setScreenName("FlightDetails");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (logoUrl != null) {
            carrierText.hidden(true);
            performSelectorInBackground(selector("loadImage"));
        } else
            logoImage.hidden(true);
        this.eventLogger = new AppEventLogger();
    }

    @Override
    public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);

        AppEventLogger.logScreen(AndroidContext.activity(),"flight_details");
    }

    /**
     * Runs on a background thread from viewDidLoad; the blocking fetch and decode stay off the
     * main thread, and the image is set on the main thread.
     */
    void loadImage() {
        URL url = URL.init_string(logoUrl);
        Data data = new Data(url,null);
        UIImage img = UIImage.imageWithData(data);
        // Passing false for waitUntilDone lets the background thread finish without blocking on
        // the main thread's update.
        logoImage.performSelector_onMainThread_with_waitUntilDone(selector("image(_:)"), img, false);
    }
}
