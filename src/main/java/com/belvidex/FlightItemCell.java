/*
 * Table cell showing one flight's number, airline, time, status, carrier and logo. loadLogo
 * fetches and decodes the logo image from a URL on the calling thread, then hands it to the main
 * thread to display.
 */
package com.belvidex;

import com.obbebex.foundation.Data;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.URL;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UITableViewCell;

public class FlightItemCell extends UITableViewCell {

    @Outlet UILabel flightNumberText;
    @Outlet UIImageView logoText;
    @Outlet UILabel airlineText;
    @Outlet UILabel timeText;
    @Outlet UILabel statusText;
    @Outlet UILabel carrierText;

    void loadLogo(NSString logoUrl) {
        final URL url = URL.init_string(logoUrl.toString());
        final Data data = new Data(url,null);
        final UIImage img = UIImage.imageWithData(data);
        // The image is set on the main thread without waiting, so the calling thread returns as
        // soon as the fetch and decode finish.
        logoText.performSelector_onMainThread_with_waitUntilDone(selector("image(_:)"),img, false);
    }
}
