package com.obbebex.uikit.operation;

import com.obbebex.foundation.NSOperation;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImageView;

/**
 * Loads a named image off the main thread, then sets it on the image view on the main thread.
 */
public class LoadImageOperation extends NSOperation {
    private final UIImageView imageView;
    private final String imageName;

    public LoadImageOperation(UIImageView imageView, String imageName) {
        this.imageView = imageView;
        this.imageName = imageName;
    }

    @Override
    public void main() {
        // Decoding here keeps it off the main thread and fills the shared cache for later lookups.
        UIImage image = UIImage.imageNamed(imageName);
        if (image != null) {
            // The operation does not wait for the view to update. A missing image leaves the view
            // unchanged.
            imageView.performSelector_onMainThread_with_waitUntilDone(selector("image(_:)"), image, false);
        }
    }
}
