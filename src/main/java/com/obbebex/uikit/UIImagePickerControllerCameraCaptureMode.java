package com.obbebex.uikit;

/**
 * Capture modes are declared; the picker code shown only captures photos.
 */
public enum UIImagePickerControllerCameraCaptureMode {
	Photo,
	Video;
}
