/*
 * Runs the screen where a driver checks that a delivery recipient is old enough, using the
 * supplied booking dictionary for the order number, request time, address and recipient name. The
 * date picker, the confirmation switch and the ID spinner each call verify(), which enables only
 * one of the two action buttons at a time. The verified path checks the age, pushes a signature
 * screen, and then checkSuccess saves the signature as a JPEG and sends it to the driver API with
 * the date of birth and ID type. The other path pushes a cancellation screen and sends its reason
 * as a failure. Both paths end with a call on the delegate.
 */
package com.belvidex.poa

import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import androidx.core.content.ContextCompat
import com.belvidex.CurrentBookingViewController
import com.belvidex.R
import com.belvidex.facade.RestApiOKResponse
import com.belvidex.facade.impl.DriverApiImpl
import com.obbebex.foundation.AndroidContext
import com.obbebex.foundation.DateFormatter
import com.obbebex.foundation.NSDictionary
import com.obbebex.uikit.UIAlertView
import com.obbebex.uikit.UIColor
import com.obbebex.uikit.UIScreen
import com.obbebex.uikit.UIView
import com.obbebex.uikit.UIViewController
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ProofOfAgeViewController : UIViewController() {

    /**
     * Created in viewDidLoad; verify() and checkSuccess read its fields, so they only work after
     * the view has loaded.
     */
    internal lateinit var detailsView: DetailsView
    /**
     * Told the outcome: success() after the signature screen completes, or unableToVerify() after
     * a failure reason is given.
     */
    lateinit var delegate: ProofOfAgeDelegate
    /**
     * Must be assigned before viewDidLoad runs, because that method reads several of its keys at
     * once, and a lateinit property that is still unset throws when it is read.
     */
    lateinit var booking: NSDictionary<String, Any>

    // The delegate (CurrentBooking or PastTripsDetail) pops this screen, so a pop here as well took the booking screen off too.
    override fun dismiss_animated_completion(flag: Boolean, completionBlock: Any?) = (completionBlock as ClassWithoutParamAndResult).handle()

    override fun viewDidLoad() {
        super.viewDidLoad()


        title("Delivery Verification")
        navigationItem.setLeftBarButtonTitle("Back")
        view().backgroundColor(UIColor.black())


        detailsView = DetailsView()
        detailsView.backgroundColor(UIColor.white())
        view().addSubView(detailsView)
        val statusBarHeight = UIScreen.mainScreen().statusBarHeight
        // The top edge is pinned at minus the status bar height minus 40, so the details view
        // starts above the top of the parent view.
        detailsView._bindToTop(view(), -statusBarHeight - 40.0)
        detailsView._bindToLeft(view(), 0.0)
        detailsView._bindToBottom(view(), 0.0)
        detailsView._bindToRight(view(), 0.0)

        // Shared by the picker listener and the click handler, so reopening the picker starts at
        // the last chosen date, or at today before any choice is made.
        val myCalendar = Calendar.getInstance()

        val listener = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {

                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, day)
                // This pattern must match the "dd/MM/yyyy" parse used in the verified handler and
                // in checkSuccess, or those parses would read the text wrongly.
                val myFormat = "dd/MM/yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                detailsView.dateOfBirth.setText(sdf.format(myCalendar.time))
                verify()
            }
        }


        detailsView.dateOfBirth.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Calendar.MONTH is zero-based, as is the month that DatePickerDialog expects, so
                // the value passes through unchanged.
                val datePicker = DatePickerDialog(
                    AndroidContext.activity(),
                    R.style.DatePickerTheme,
                    listener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
                )

                datePicker.show()
            }
        })

        detailsView.verifiedBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                Log.i("XXXXXXXXXX", "detailsView.verifiedBtn.clicked")

                val formatter = DateFormatter()
                formatter.dateFormat("dd/MM/yyyy")

                // Reads the date back from the text field rather than from myCalendar, and puts it
                // through the same time-zone conversion that checkSuccess uses.
                val dateOfBirth = com.obbebex.foundation.Date.date(
                    CurrentBookingViewController.convertTimeZone(
                        formatter.date_from(detailsView.dateOfBirth.text.toString()).date(),
                        TimeZone.getTimeZone("UTC"),
                        TimeZone.getTimeZone("Australia/Melbourne")
                    )
                )
                val dob = dateOfBirth.date()

                // Only recipients who pass the age check reach the signature screen; everyone else
                // gets a one-button alert and the screen stays open.
                if (dob.olderThan18Years()) {
                    showSignaturePad()
                } else {
                    UIAlertView(
                        null,
                        "Recipient is under 18 years of age",
                        null,
                        "OK",
                        null
                    ).show()
                }
            }
        })

        detailsView.unableVerifiedButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The reason chosen on the cancellation screen comes back through unableToVerify
                // and is sent as the failure reason.
                val deliveryCancellationController = DeliveryCancellationController()
                deliveryCancellationController.delegate =
                    object : DeliveryCancellationDelegate {
                        override fun unableToVerify(reason: String) {
                            dismiss_animated_completion(
                                true,
                                object : ClassWithoutParamAndResult {
                                    override fun handle() {
                                        // Both ids are cast straight to Int; a booking missing
                                        // these keys or holding another type throws here, before
                                        // the delegate dismisses the screen.
                                        val dispatchSystemId = booking.object_forKey("DispatchSystemId") as Int
                                        val dispatchBookingId = booking.object_forKey("DispatchBookingId") as Int

                                        val driverApiImpl = DriverApiImpl.instance()

                                        driverApiImpl?.proofOfAgeIdCheckFailure(
                                            dispatchSystemId = dispatchSystemId,
                                            dispatchBookingId = dispatchBookingId,
                                            failureReason = reason,
                                            handler = {
                                                var success = it is RestApiOKResponse
                                            }
                                        )

                                        // Runs as soon as the failure request has been started,
                                        // not from inside its handler, so the delegate does not
                                        // wait for the server.
                                        delegate.unableToVerify()
                                    }
                                }
                            )
                        }
                    }
                deliveryCancellationController.view(UIView())
                navigationController.pushViewController_animated(deliveryCancellationController, true)
            }
        })


        // String interpolation writes "#null" if the lookup returns null.
        detailsView.orderNumberValue.text = "#${booking.object_forKey("OrderNumber")}"

        val formatter = DateFormatter()
        // Parses the booking's "RequestedOn" text, which has a literal T, milliseconds and no zone
        // field.
        formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

        val requestedOn = com.obbebex.foundation.Date.date(
            CurrentBookingViewController.convertTimeZone(
                formatter.date_from(booking.object_forKey("RequestedOn").toString()).date(),
                TimeZone.getTimeZone("UTC"),
                TimeZone.getTimeZone("Australia/Melbourne")
            )
        )
        // The formatter is reused with a display pattern; for example 14:05 on 3 March 2024 shows
        // as "02:05 PM 03/03/2024", a 12-hour field paired with an AM/PM marker.
        formatter.dateFormat("hh:mm a dd/MM/yyyy")
        detailsView.dateTimeValue.text = "${formatter.string_from(requestedOn)}"

        // Starts disabled until verify() sees all three inputs set.
        detailsView.verifiedBtn.enable(false)

        detailsView.deliveryAddress.text = "${booking.object_forKey("DeliveryStreetAddress")}"
        detailsView.recipientName.text = "${booking.object_forKey("DeliveryRecipientName")}"

        detailsView.correctSwitch.setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, b: Boolean) {
                    // The switch, the date picker and the ID spinner each re-run verify().
                    verify()
                }
            })
        detailsView.idSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                verify()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }

    fun verify() {
        // Both checks compare against the placeholder text, ignoring case, so a field still
        // showing its prompt counts as unset.
        val dobSelected = !detailsView.dateOfBirth.text.toString().equals("Select a date", true)
        val idSelected = !detailsView.idSpinner.selectedItem.toString().equals("Select ID", true)
        // When the switch, the date and the ID are all set, only the verified button is enabled;
        // otherwise only the unable button is. The two are never enabled together.
        if (detailsView.correctSwitch.isChecked() && dobSelected && idSelected) {
            detailsView.verifiedBtn.enable(true)
            detailsView.unableVerifiedButton.enable(false)
        } else {
            detailsView.verifiedBtn.enable(false)
            detailsView.unableVerifiedButton.enable(true)
        }
    }

    /**
     * The signature screen gets the same booking, and its delegate routes the upload to
     * checkSuccess and its completion to the outer delegate.
     */
    private fun showSignaturePad() {
        val signatureViewController = SignatureViewController()
        signatureViewController.booking = booking
        signatureViewController.delegate = (
            object : SignatureViewDelegate {
                override fun verifySignature(
                    signatureImage: Bitmap?,
                    handler: (Boolean) -> Unit
                ) {
                    // The signature screen's handler receives true only when the API answers with
                    // a RestApiOKResponse.
                    checkSuccess(signatureImage) {
                        handler(it)
                    }
                }

                // Because dismiss_animated_completion here just runs its block, delegate.success()
                // is called straight away.
                override fun completed() {
                    dismiss_animated_completion(true, object : ClassWithoutParamAndResult {
                        override fun handle() {
                            delegate.success()
                        }
                    })
                }
            }
        )
        signatureViewController.view(UIView())
        navigationController.pushViewController_animated(signatureViewController, true)
    }

    /**
     * If signatureImage is null, the let block is skipped and handler is never called.
     */
    fun checkSuccess(signatureImage: Bitmap?, handler: (Boolean) -> Unit) {
        signatureImage?.let {
            val outStream: FileOutputStream?
            val folder: File = AndroidContext.activity().getCacheDir()

            try {
                // The signature is written at JPEG quality 100 to a new temp file in the
                // activity's cache folder, and that file's absolute path is what gets uploaded.
                val tempFile = File.createTempFile("photo", ".jpg", folder)
                outStream = FileOutputStream(tempFile)
                it.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    outStream
                )
                outStream.close()
                val path = tempFile.absolutePath
                // Only IOException is caught below, so a failed cast here propagates out of
                // checkSuccess.
                val dispatchSystemId = booking.object_forKey("DispatchSystemId") as Int
                val dispatchBookingId = booking.object_forKey("DispatchBookingId") as Int

                val formatter = DateFormatter()
                formatter.dateFormat("dd/MM/yyyy")

                val dateOfBirth = com.obbebex.foundation.Date.date(
                    CurrentBookingViewController.convertTimeZone(
                        formatter.date_from(detailsView.dateOfBirth.text.toString()).date(),
                        TimeZone.getTimeZone("UTC"),
                        TimeZone.getTimeZone("Australia/Melbourne")
                    )
                )
                // The same formatter is switched to "yyyy-MM-dd", so the typed day/month/year is
                // sent in year-month-day order.
                formatter.dateFormat("yyyy-MM-dd")
                val dobText = formatter.string_from(dateOfBirth)

                val dob = "${dobText}"
                // The spinner's display text is sent as the document type as it stands.
                val docType = detailsView.idSpinner.selectedItem.toString()

                val driverApiImpl = DriverApiImpl.instance()
                driverApiImpl?.proofOfAgeIdCheckSuccess(
                    dateOfBirth = dob,
                    idDocumentType = docType,
                    signatureImagePath = path,
                    dispatchSystemId = dispatchSystemId,
                    dispatchBookingId = dispatchBookingId,
                    handler = {
                        if (it is RestApiOKResponse) {
                            handler(true)
                        } else {
                            handler(false)
                        }
                    }
                )
            } catch (e: IOException) {

                // Reports failure to the signature screen before logging the stack trace.
                handler(false)
                e.printStackTrace()
            }
        }
    }
}

/**
 * Adds 18 years to the birth instant and requires the result to be strictly before now. A birth
 * date parsed at midnight therefore passes on any time after midnight on the 18th birthday. For a
 * 29 February birth, Calendar.add moves the date to 28 February in a non-leap target year.
 */
fun Date.olderThan18Years(): Boolean {
    val today = Date()
    val calendar = Calendar.getInstance()
    calendar.setTime(this)
    calendar.add(Calendar.YEAR, 18)
    val dateCompare = calendar.getTime()
    return dateCompare.getTime() < today.getTime()
}

/**
 * Swaps the background drawable, the text colour, the clickable flag and the enabled flag
 * together, so verify() can switch a button with a single call.
 */
fun Button.enable(yes: Boolean) {
    if (yes) {
        background = ContextCompat.getDrawable(AndroidContext.activity(), R.drawable.orange_button_bg)
        setTextColor(ContextCompat.getColor(AndroidContext.activity(), R.color.white))
        isClickable = true
    } else { // Gray Color
        background = ContextCompat.getDrawable(AndroidContext.activity(), R.drawable.gray_button_bg)
        setTextColor(ContextCompat.getColor(AndroidContext.activity(), R.color.gray_text))
        isClickable = false
    }
    // setOnClickListener makes a view clickable again, so the enabled state is switched as well.
    isEnabled = yes
}
