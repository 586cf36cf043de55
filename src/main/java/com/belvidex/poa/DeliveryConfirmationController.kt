/*
 * Fills a full-screen delivery summary from the booking dictionary and reports back through
 * delegate when the done button is tapped. Booking is read inside viewDidLoad, so it must be set
 * before the view loads.
 */
package com.belvidex.poa

import com.belvidex.CurrentBookingViewController
import com.obbebex.foundation.Date
import com.obbebex.foundation.DateFormatter
import com.obbebex.foundation.NSDictionary
import com.obbebex.uikit.UIColor
import com.obbebex.uikit.UIScreen
import com.obbebex.uikit.UIViewController
import java.util.TimeZone

class DeliveryConfirmationController : UIViewController() {
    lateinit var booking: NSDictionary<String, *>
    lateinit var delegate: DeliveryConfirmationDelegate

    override fun viewDidLoad() {
        super.viewDidLoad()

        view().backgroundColor(UIColor.black())

        val detailsView = DeliveryConfirmationDetailsView()
        detailsView.backgroundColor(UIColor.white())
        view().addSubView(detailsView)
        detailsView._bindToTop(
                view(),
                -UIScreen.mainScreen().statusBarHeight - 40.toDouble())
        detailsView._bindToLeft(view(), 0.0);
        detailsView._bindToBottom(view(), 0.0)
        detailsView._bindToRight(view(), 0.0);

        title("Delivery Confirmation")
        navigationItem.setLeftBarButtonItem(null)

        detailsView.doneBtn.setOnClickListener {
            // delegate.completed() runs inside the block given to dismiss_animated_completion, not
            // directly in the tap handler.
            dismiss_animated_completion(true, ClassWithoutParamAndResult {
                delegate.completed()
            })
        }
        // An OrderNumber of 1042 shows as "#1042".
        detailsView.orderNumberText.text = "#" + booking.object_forKey("OrderNumber")

        val formatter = DateFormatter()
        formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        // RequestedOn must match this millisecond pattern with no zone suffix. The parsed value is
        // then shifted from UTC to Australia/Melbourne.
        val date = formatter.date_from(booking.object_forKey("RequestedOn").toString())
        val newDate = CurrentBookingViewController.convertTimeZone(date.date(), TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne"))
        // A 12-hour hour with an am/pm marker, so 15:30 shows as "03:30 PM".
        formatter.dateFormat("hh:mm a dd/MM/yyyy")
        // Reusing the formatter works because parsing finished before the pattern was switched.
        detailsView.timeText.text = "${formatter.string_from(Date.date(newDate))}"

        // toString() shows any non-string value in its string form.
        detailsView.addressText.text = booking.object_forKey("DeliveryStreetAddress").toString()

        detailsView.nameText.text = booking.object_forKey("DeliveryRecipientName").toString()
    }
}
