/*
 * Receives the cropped square image when Done is tapped in ImageCropViewController.
 */
package com.image.crop;

import com.obbebex.uikit.UIImage;

public interface ImageCropViewControllerDelegate {

    void handleImageCropFinished(UIImage image);
}
