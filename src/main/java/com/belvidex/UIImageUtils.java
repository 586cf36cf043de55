/*
 * Static image helpers: scale an image by redrawing it into an offscreen context of the new size,
 * crop to a rectangle, and crop to a centered square using the shorter side.
 */
package com.belvidex;

import com.obbebex.uikit.CGImageRef;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.CGSize;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIKitConstants;

public class UIImageUtils {

    public static UIImage scaledToSize(UIImage sourceImage, CGSize newSize) {
        UIKitConstants.UIGraphicsBeginImageContext(newSize);
        sourceImage.draw_in(UIKitConstants.CGRectMake(0, 0, newSize.width(), newSize.height()));
        // The image is read while the context is still current; the context is ended only
        // afterwards.
        UIImage scaledImage = UIKitConstants.UIGraphicsGetImageFromCurrentImageContext();
        UIKitConstants.UIGraphicsEndImageContext();
        return scaledImage;
    }

    public static CGImageRef croppedImage(UIImage sourceImage, CGRect rect) {
        CGImageRef imageRef = sourceImage.CGImage();
        return  UIKitConstants.CGImageCreateWithImageInRect(imageRef, rect);
    }

    public static UIImage croppedToCenter(UIImage sourceImage) {
        double deltaX=0;
        double deltaY=0;
        // An image that is already square is returned as the same object.
        if (sourceImage.size().width()==sourceImage.size().height()) {
            return sourceImage;
        }
        if (sourceImage.size().width() > sourceImage.size().height()) {
            // Landscape case: a 300x200 image gives deltaX = 50, so the crop rect is (50, 0, 200,
            // 200); the portrait branch does the same along the y axis.
            deltaX = (sourceImage.size().width() - sourceImage.size().height())/2.0;
            CGImageRef cropped = croppedImage(sourceImage, new CGRect(deltaX, 0, sourceImage.size().height(), sourceImage.size().height(), null));
            return new UIImage(cropped, null);
        }
        else {
            deltaY = (sourceImage.size().height() - sourceImage.size().width())/2.0;
            CGImageRef cropped = croppedImage(sourceImage, new CGRect(0, deltaY, sourceImage.size().width(), sourceImage.size().width(), null));
            return new UIImage(cropped, null);
        }
    }
}
