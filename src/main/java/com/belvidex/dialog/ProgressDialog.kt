/*
 * A modal wait with no buttons, built in two steps: create stores the text in the arguments bundle
 * and turns off cancelling, then display hands the fragment to the activity's fragment manager,
 * which calls onCreateDialog to build the spinner-and-label row.
 */
package com.belvidex.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 *  Une attente modale : un indicateur qui tourne et un texte, sans bouton.
 */
class ProgressDialog : DialogFragment() {

    companion object {
        /**
         *  @param text le texte affiché à côté de l'indicateur
         */
        fun create(text: String): ProgressDialog {
            val dialog = ProgressDialog()
            // The text lives in the arguments rather than a field because the fragment manager
            // restores arguments when it recreates the fragment, and onCreateDialog reads it back
            // from there.
            dialog.arguments = Bundle().apply { putString("text", text) }
            dialog.isCancelable = false
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        // 24 dp in pixels, truncated: density 2.0 gives 48 and density 1.5 gives 36.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(ProgressBar(context))
        val label = TextView(context)
        label.text = requireArguments().getString("text")
        label.setPadding(padding, 0, 0, 0)
        layout.addView(label)
        val dialog = Dialog(context)
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        return dialog
    }

    /**
     *  Affiche l'attente au-dessus de l'activité donnée.
     */
    fun display(activity: FragmentActivity) {
        show(activity.supportFragmentManager, "ProgressDialog")
    }
}
