/*
 * Gets the rotated signature bitmap on confirm, or null on cancel.
 */
package com.belvidex.poa

import android.graphics.Bitmap

interface SignaturePadDelegate {
    fun onFinishSignature(bitmap: Bitmap?)
}
