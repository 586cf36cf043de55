package com.obbebex.uikit;

/**
 * Capture modes are declared; the picker only captures photos.
 */
public enum UIImagePickerControllerCameraCaptureMode {
	Photo,
	Video;
}
