/*
 * Builds the signature details screen from the signature_controller layout and keeps references to
 * its widgets so other code can fill in the order number, customer name, date and time, and
 * signature image.
 */
package com.belvidex.poa

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvidex.R
import com.obbebex.foundation.AndroidContext
import com.obbebex.uikit.UIView

class SignatureDetailsView : UIView() {

    lateinit var agreeBtn: Button
    lateinit var signatureBox: RelativeLayout
    lateinit var plusSign: LinearLayout
    lateinit var imageView: ImageView
    lateinit var dateAndTimeValue: TextView
    lateinit var orderNumber: TextView
    lateinit var customerName: TextView

    /**
     * The lateinit fields are assigned only here, so reading any of them before the widget is
     * built throws UninitializedPropertyAccessException.
     */
    override fun initAndroidWidget(): View {
        val view = AndroidContext.activity().layoutInflater.inflate(R.layout.signature_controller, null)!!
        view.layoutParams = defaultLayoutParams
        agreeBtn = view.findViewById(R.id.agree_button)
        // The agree button gets enable(false) as soon as it is looked up, before the view is
        // returned.
        agreeBtn.enable(false)
        signatureBox = view.findViewById(R.id.signature_box)
        plusSign = view.findViewById(R.id.plus_sign)
        imageView = view.findViewById(R.id.signature_image)
        dateAndTimeValue = view.findViewById(R.id.date_time_value)
        orderNumber = view.findViewById(R.id.order_number_value)
        customerName = view.findViewById(R.id.name_value)
        return view
    }
}
