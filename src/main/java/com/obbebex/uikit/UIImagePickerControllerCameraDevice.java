/*
 * Selects which camera the picker previews and captures with.
 */
package com.obbebex.uikit;

public enum UIImagePickerControllerCameraDevice {
	Rear,
	Front;
}
