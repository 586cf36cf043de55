/*
 * Callback that receives the alert and the index of the pressed button.
 */
package com.obbebex.uikit;

public interface UIAlertViewDelegate {

	void alertView_clickedButtonAt(@SuppressWarnings("unused") UIAlertView alertView, @SuppressWarnings("unused") int index);

}
