/*
 * Shows a full-screen drawing surface for a signature and hands the result to a
 * SignaturePadDelegate. viewDidLoad fills the controller with a SignatureView and sets the
 * activity's fullscreen flag, which viewWillUnload clears again. Confirm and cross both dismiss
 * the controller first, then report to the delegate from the dismissal completion.
 */
package com.belvidex.poa

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.WindowManager
import com.obbebex.foundation.AndroidContext
import com.obbebex.uikit.UIColor
import com.obbebex.uikit.UIViewController

class SignaturePad : UIViewController() {

    /**
     * Must be assigned before either button is tapped, since the callbacks read it unchecked.
     */
    lateinit var delegate: SignaturePadDelegate

    override fun viewDidLoad() {
        super.viewDidLoad()
        view().backgroundColor(UIColor.black())
        val signatureView = SignatureView().apply { backgroundColor(UIColor.white()) }
        view().addSubView(signatureView)
        signatureView._bindToTop(view(), 0.0)
        signatureView._bindToLeft(view(), 0.0)
        signatureView._bindToBottom(view(), 0.0)
        signatureView._bindToRight(view(), 0.0)

        val activity = AndroidContext.activity()
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        signatureView.clearBtn.setOnClickListener { signatureView.signaturePad.clear() }

        signatureView.confirmBtn.setOnClickListener {
            dismiss_animated_completion(true, ClassWithoutParamAndResult {
                val originalBitmap = signatureView.signaturePad.transparentSignatureBitmap
                // With nothing drawn the delegate is never called, unlike cross, which reports
                // null.
                originalBitmap?.let {
                    val matrix = Matrix()
                    matrix.postRotate(90f)
                    // Rotating by 90 degrees swaps the sides, so an 800x400 signature arrives as
                    // 400x800.
                    val rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true)
                    delegate.onFinishSignature(rotatedBitmap)
                }
            })
        }
        signatureView.crossButton.setOnClickListener {
            dismiss_animated_completion(true, ClassWithoutParamAndResult { delegate.onFinishSignature(null) })
        }
    }

    override fun viewWillUnload() {
        super.viewWillUnload()
        val activity = AndroidContext.activity()
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
