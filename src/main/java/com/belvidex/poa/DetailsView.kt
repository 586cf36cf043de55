/*
 * Builds a details screen by inflating one layout and binding its widgets into public lateinit
 * fields, which other code then reads and wires up. initAndroidWidget must run before any field is
 * used, or access throws UninitializedPropertyAccessException. The ID spinner is filled from a
 * string array resource while the view is built.
 */
package com.belvidex.poa

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.belvidex.R
import com.obbebex.foundation.AndroidContext
import com.obbebex.uikit.UIView

class DetailsView : UIView() {

    lateinit var dateOfBirth: EditText
    lateinit var verifiedBtn: Button
    lateinit var orderNumberValue: TextView
    lateinit var deliveryAddress: TextView
    lateinit var recipientName: TextView
    lateinit var dateTimeValue: TextView
    lateinit var unableVerifiedButton: Button
    lateinit var correctSwitch: SwitchCompat
    lateinit var idSpinner: Spinner

    override fun initAndroidWidget(): View {
        // Inflating with a null parent drops the root's XML layout attributes, so default params
        // are set on the next line instead.
        val layout = AndroidContext.activity().layoutInflater
            .inflate(R.layout.controller_proof_of_age, null)
        layout.layoutParams = getDefaultLayoutParams()

        dateOfBirth = layout.findViewById(R.id.date_of_birth)
        verifiedBtn = layout.findViewById(R.id.verifiedBtn)
        orderNumberValue = layout.findViewById(R.id.order_number_value)
        dateTimeValue = layout.findViewById(R.id.date_time_value)
        unableVerifiedButton = layout.findViewById(R.id.unableVerifiedBtn)
        correctSwitch = layout.findViewById(R.id.correct_switch)
        idSpinner = layout.findViewById(R.id.id_spinner)
        // Spinner positions follow the types_of_id array order, so a selected index maps back to
        // that array.
        AndroidContext.activity().resources.getStringArray(R.array.types_of_id).also {
            idSpinner.adapter = ArrayAdapter(AndroidContext.activity(), R.layout.spinner_item, it)
        }
        deliveryAddress = layout.findViewById(R.id.delivery_street_address)
        recipientName = layout.findViewById(R.id.delivery_recipient_name)

        return layout
    }
}
