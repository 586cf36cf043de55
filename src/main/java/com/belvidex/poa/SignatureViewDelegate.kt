/*
 * Callbacks the signature screen uses to verify signatures and report completion.
 */
package com.belvidex.poa

import android.graphics.Bitmap

interface SignatureViewDelegate {
    fun verifySignature(signatureImage: Bitmap?, handler: (Boolean)->Unit)
    fun completed()
}
