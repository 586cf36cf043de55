/*
 * Inflates the delivery confirmation layout and keeps references to its done button and four text
 * fields, which the controller fills from the booking.
 */
package com.belvidex.poa

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.belvidex.R
import com.obbebex.foundation.AndroidContext
import com.obbebex.uikit.UIView

class DeliveryConfirmationDetailsView : UIView() {

    lateinit var doneBtn: Button
    lateinit var orderNumberText: TextView
    lateinit var timeText: TextView
    lateinit var addressText: TextView
    lateinit var nameText: TextView

    override fun initAndroidWidget(): View {
        val activity = AndroidContext.activity()
        val inflater = activity.getLayoutInflater()
        // Inflated without a parent, so the layout params are assigned explicitly.
        val self = inflater.inflate(R.layout.delivery_confirmation, null)
        self.layoutParams = defaultLayoutParams

        // These lateinit fields exist only after initAndroidWidget runs; reading them earlier
        // throws.
        doneBtn = self.findViewById<Button>(R.id.done_button)

        orderNumberText = self.findViewById<TextView>(R.id.order_number_value)
        timeText = self.findViewById<TextView>(R.id.date_time_value)
        addressText = self.findViewById<TextView>(R.id.address_value)
        nameText = self.findViewById<TextView>(R.id.name_value)

        return self
    }
}
