/*
 * Where the picker gets images: photoLibrary opens the gallery, others the camera.
 */
package com.obbebex.uikit;

public enum UIImagePickerControllerSourceType {
	photoLibrary,
	camera,
	savedPhotosAlbum;
}
