/*
 * Lets the user pick a reason from a spinner and confirm it, on a white form pinned to the edges
 * of a black view. The confirm button comes on only after a choice other than the placeholder;
 * tapping it dismisses the screen and then hands the spinner's text to delegate.
 */
package com.belvidex.poa

import android.view.View
import android.widget.AdapterView
import com.obbebex.uikit.UIColor
import com.obbebex.uikit.UIScreen
import com.obbebex.uikit.UIViewController

class DeliveryCancellationController : UIViewController() {
    /**
     * Must be set before confirm is tapped, or the lateinit read throws.
     */
    lateinit var delegate: DeliveryCancellationDelegate

    override fun viewDidLoad() {
        super.viewDidLoad()

        title("Delivery Cancellation")
        navigationItem.setLeftBarButtonTitle("Back")

        view().backgroundColor(UIColor.black())
        
        val detailsView = DeliveryCancellationView()
        detailsView.backgroundColor(UIColor.white())
        view().addSubView(detailsView)
        // The top offset is negative: with a status bar height of 24 it is -64.
        detailsView._bindToTop(
                view(),
                -UIScreen.mainScreen().statusBarHeight - 40.toDouble())
        detailsView._bindToLeft(view(), 0.0);
        detailsView._bindToBottom(view(), 0.0)
        detailsView._bindToRight(view(), 0.0);

        detailsView.confirmBtn.setOnClickListener {
            dismiss_animated_completion(true, ClassWithoutParamAndResult {
                // The spinner text is read when this block runs, not at the moment of the tap.
                delegate.unableToVerify(detailsView.reasonSpinner.selectedItem.toString())
            })
        }
        detailsView.reasonSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Compared ignoring case, so any casing of the placeholder keeps the button off.
                if (!detailsView.reasonSpinner.selectedItem.toString().equals("Select a reason", true)) {
                    detailsView.confirmBtn.enable(true)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }
}
