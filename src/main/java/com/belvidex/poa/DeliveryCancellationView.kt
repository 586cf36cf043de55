/*
 * Inflates the cancellation layout and exposes its confirm button and reason spinner for the
 * controller to wire up.
 */
package com.belvidex.poa

import android.view.View
import android.widget.Button
import android.widget.Spinner
import com.belvidex.R
import com.obbebex.foundation.AndroidContext
import com.obbebex.uikit.UIView

class DeliveryCancellationView : UIView() {

    lateinit var confirmBtn: Button
    lateinit var reasonSpinner: Spinner


    override fun initAndroidWidget(): View {
        val activity = AndroidContext.activity()
        val inflater = activity.getLayoutInflater()
        // Inflated with no parent, so the layout params are set by hand on the next line.
        val self = inflater.inflate(R.layout.delivery_cancellation, null)
        self.layoutParams = defaultLayoutParams

        confirmBtn = self.findViewById<Button>(R.id.confirm_button)
        // Starts off; only the controller's spinner listener calls enable(true).
        confirmBtn.enable(false)
        reasonSpinner = self.findViewById<Spinner>(R.id.reason_spinner)
        return self
    }
}
