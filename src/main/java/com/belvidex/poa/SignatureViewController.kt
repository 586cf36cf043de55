/*
 * Shows a signing screen for a booking. Tapping the signature box pushes a SignaturePad, whose
 * callback stores the drawn bitmap and enables the agree button. Tapping agree shows a progress
 * dialog and hands the bitmap to the delegate for verification. On success this screen is
 * dismissed and a DeliveryConfirmationController for the same booking is pushed, and its
 * completion is forwarded to this controller's delegate. The header fields are filled from booking
 * keys.
 */
package com.belvidex.poa

import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.belvidex.CurrentBookingViewController
import com.belvidex.dialog.ProgressDialog
import com.obbebex.foundation.AndroidContext
import com.obbebex.foundation.Date
import com.obbebex.foundation.DateFormatter
import com.obbebex.foundation.NSDictionary
import com.obbebex.uikit.UIAlertView
import com.obbebex.uikit.UIColor
import com.obbebex.uikit.UIScreen
import com.obbebex.uikit.UIView
import com.obbebex.uikit.UIViewController
import java.util.TimeZone

/**
 * booking and delegate must be set before viewDidLoad runs, because both are read without a check.
 */
class SignatureViewController : UIViewController() {
    lateinit var delegate: SignatureViewDelegate
    lateinit var booking: NSDictionary<String, *>

    /**
     * Stays null until the pad returns a drawing, and the agree handler passes it on as it is,
     * null included.
     */
    var signatureImage : Bitmap? = null

    override fun viewDidLoad() {
        super.viewDidLoad()
        this.title("Signature")
        this.navigationItem.setLeftBarButtonTitle("Back")

        this.view().backgroundColor(UIColor.black())

        var signatureView = SignatureDetailsView()
        signatureView.backgroundColor(UIColor.white())
        this.view().addSubView(signatureView)
        // The top constant is minus the status bar height minus 40, so a 24-point bar gives -64;
        // the other three edges are bound flush.
        signatureView._bindToTop(this.view(), -UIScreen.mainScreen().statusBarHeight - 40)
        signatureView._bindToLeft(this.view(), 0.0)
        signatureView._bindToBottom(this.view(), 0.0)
        signatureView._bindToRight(this.view(), 0.0)

        signatureView.signatureBox.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                var signatureController = SignaturePad()
                signatureController.delegate = (object: SignaturePadDelegate {
                    override fun onFinishSignature(image: Bitmap?) {
                        // A null image (the pad closed with the cross) keeps the earlier signature,
                        // its picture and the agree button as they were.
                        signatureImage = image ?: signatureImage
                        if (image != null) {
                            signatureView.imageView.setImageBitmap(image)
                            signatureView.agreeBtn.enable(true)
                            signatureView.plusSign.visibility = View.GONE
                        }
                    }
                })
                signatureController.view(UIView())
                this@SignatureViewController.navigationController.pushViewController_animated(signatureController, true)
            }
        })

        signatureView.agreeBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                var progress = ProgressDialog.create(text = "Please wait...")
                // The cast throws a ClassCastException if the current activity is not a
                // FragmentActivity.
                progress.display(AndroidContext.activity() as FragmentActivity)
                // The confirmation screen follows only when verification reports true; on false
                // an alert is shown and this screen stays, so the driver can agree again.
                delegate.verifySignature(signatureImage, {it: Boolean ->
                    progress.dismiss()
                    if (!it) {
                        // The alert is posted to the UI thread so it can be shown even if the
                        // handler runs on another thread.
                        AndroidContext.activity().runOnUiThread { UIAlertView("Unable to Connect", "Please try again later or call us on 13 0000", null, "OK", null).show() }
                        return@verifySignature
                    }

                    // The confirmation controller is built and pushed only in the dismiss
                    // completion, after this screen's dismissal has finished.
                    this@SignatureViewController.dismiss_animated_completion(true, ClassWithoutParamAndResult {
                        var controller = DeliveryConfirmationController()
                        controller.booking = this@SignatureViewController.booking
                        controller.delegate = (object: DeliveryConfirmationDelegate{
                            override fun completed() {
                                                // Relays the confirmation screen's completion to
                                                // this screen's delegate.
                                                this@SignatureViewController.delegate.completed()
                            }

                        })
                        controller.view(UIView())
                        this@SignatureViewController.navigationController.pushViewController_animated(controller, true)
                    })
                })
            }
        })
        // If the lookup yields null, the string template shows the text null.
        signatureView.customerName.text = "${booking.object_forKey("DeliveryRecipientName")}"
        signatureView.orderNumber.text = "${booking.object_forKey("OrderNumber")}"
        var dateFormatter = DateFormatter()
        // The parse pattern needs exactly three fractional-second digits after a literal T.
        dateFormatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

        var date = dateFormatter.date_from(booking.object_forKey("RequestedOn").toString()).date()
        // The parsed time is taken as UTC and shifted to Melbourne time before it is displayed.
        date = CurrentBookingViewController.convertTimeZone(date, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone("Australia/Melbourne"))
        // The display pattern uses a 12-hour clock with an AM/PM marker, followed by
        // day/month/year.
        dateFormatter.dateFormat("hh:mm a dd/MM/yyyy")
        signatureView.dateAndTimeValue.text = "${dateFormatter.string_from(Date.date(date))}"
    }
}
