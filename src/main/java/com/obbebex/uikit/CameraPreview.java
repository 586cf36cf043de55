package com.obbebex.uikit;

/**
 * Live camera picture for UIImagePickerController. takePicture saves the photo and posts
 * UIImagePickerController.TAKE_PICTURE_SUCCESS with its file path as an NSString.
 */
public abstract class CameraPreview extends UIView {

    /**
     * Picks the front or rear camera. Preview sizes hold defaults until this has run.
     */
    public abstract void initCamera(UIImagePickerControllerCameraDevice cameraDevice);

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    /**
     * Gives photo saving its own thread, so the file write stays off the main thread.
     */
    public abstract void startBackgroundThread();

    public abstract void stopBackgroundThread();

    public abstract void openCamera();

    public abstract void takePicture();

    /**
     * Shows the live picture again after a photo.
     */
    public abstract void refresh();

    /**
     * Stops the preview without giving up the camera; release gives it up.
     */
    public abstract void stop();

    public abstract void release();
}
