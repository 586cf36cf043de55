package com.obbebex.uikit;

import android.widget.ImageView;

/**
 * Maps each content mode to the ImageView scale type used when it is applied.
 */
public enum UIViewContentMode {

    scaleToFill(ImageView.ScaleType.FIT_XY),  // Contents scaled to fill, aspect ratio not kept.
    scaleAspectFit(ImageView.ScaleType.FIT_CENTER),   // Contents scaled to fit with fixed aspect. Remainder is transparent.
    /**
     * Maps to CENTER_CROP, which scales the image to cover the view and crops the overflow.
     */
    scaleAspectFill(ImageView.ScaleType.CENTER_CROP),  // Contents scaled to fill with fixed aspect ratio. Some portion of content may be clipped.

    redraw(ImageView.ScaleType.FIT_CENTER), //If the view's bounds change, redisplay by calling -drawRect:. For performance reasons, the content is drawn only once and then stretched.
    /**
     * Maps to CENTER, which keeps the image at its size and centres it.
     */
    center(ImageView.ScaleType.CENTER),                          // Contents remain same size. Positioned adjusted.

    /**
     * All edge and corner modes stretch to fill with FIT_XY and keep no position or aspect ratio.
     */
    top(ImageView.ScaleType.FIT_XY),
    bottom(ImageView.ScaleType.FIT_XY),
    left(ImageView.ScaleType.FIT_XY),
    right(ImageView.ScaleType.FIT_XY),
    topLeft(ImageView.ScaleType.FIT_XY),
    topRight(ImageView.ScaleType.FIT_XY),
    bottomLeft(ImageView.ScaleType.FIT_XY),
    bottomRight(ImageView.ScaleType.FIT_XY);

    private ImageView.ScaleType scaleType;

    UIViewContentMode(ImageView.ScaleType scale) {
        scaleType = scale;
    }

    public ImageView.ScaleType scaleType() {
        return scaleType;
    }
}
