/*
 * Inflates the activity_signature_pad layout and exposes its pad, clear, confirm and cross widgets
 * for SignaturePad to wire up.
 */
package com.belvidex.poa

import android.view.View
import android.widget.Button
import com.belvidex.R
import com.obbebex.foundation.AndroidContext
import com.obbebex.uikit.UIView

class SignatureView : UIView() {
    lateinit var signaturePad: com.github.gcacace.signaturepad.views.SignaturePad
    lateinit var clearBtn: Button
    lateinit var confirmBtn: Button
    /**
     * Typed as View, so the cross control can be any widget that takes a click listener.
     */
    lateinit var crossButton: View

    /**
     * The fields hold values only after this has run.
     */
    override fun initAndroidWidget(): View {
        val view = AndroidContext.activity().layoutInflater.inflate(R.layout.activity_signature_pad, null)!!
        view.layoutParams = defaultLayoutParams
        clearBtn = view.findViewById(R.id.clear_button)
        confirmBtn = view.findViewById(R.id.confirm_button)
        signaturePad = view.findViewById(R.id.signature_pad)
        crossButton = view.findViewById(R.id.cross_button)
        return view
    }
}
