package com.belvidex;

import com.obbebex.uikit.UITextView;
import com.obbebex.uikit.UIViewController;

/**
 * Shows the booking's full driver notes; CurrentBookingViewController sets driverNotes before the
 * segue.
 */
public class DriverNotes extends UIViewController {

    UITextView textView;

    String driverNotes;

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        // This is read only once, when the view loads, so driverNotes must be set before then. A
        // later change does not reach the text view.
        textView.text(driverNotes);
    }
}
