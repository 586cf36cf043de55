/*
 * Static helpers that imitate UIKit and Core Graphics C functions on top of Android graphics. A
 * single shared context slot, guarded by graphicMutex, acts as the current context.
 * UIGraphicsBeginImageContext waits until the slot is empty and then fills it;
 * UIGraphicsEndImageContext clears it and wakes the waiters, so every begin needs a matching end.
 * createCGContext wraps a view's drawRect in such a pair, and the CGContext* functions forward to
 * the context they are given. Points and pixels convert through UIScreen.mainScreen().scale:
 * cropping multiplies by it and image sizes divide by it.
 */
package com.obbebex.uikit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obbebex.foundation.Data;

import java.io.ByteArrayOutputStream;

public class UIKitConstants {

    public static final UIColor
            defaultBlueColor = new UIColor(Color.parseColor("#0A60FE"));

    public static final String
            UIImagePickerControllerOriginalImage = "OriginalImage",
            UIImagePickerControllerOriginalImagePath = "OriginalImagePath",
            UIImagePickerControllerEditedImage = "EditedImage";

    // NOTE: CGRect factory

    public static CGRect CGRectMake(Number x, Number y, Number width, Number height) {
        // Any Number type is accepted and widened to double, so Integer, Float and Double
        // arguments give the same rect.
        return new CGRect(
                Double.valueOf(x.doubleValue()),
                Double.valueOf(y.doubleValue()),
                Double.valueOf(width.doubleValue()),
                Double.valueOf(height.doubleValue()),
                null);
    }


    // NOTE: CGSize factory

    public static CGSize CGSizeMake(Number width, Number height) {
        // Narrowed to float, so double precision beyond float is lost.
        return CGSize.CGSizeMake(width.floatValue(), height.floatValue());
    }

    // NOTE: Graphics context management

    protected static CGContextRef graphicContext;
    /**
     * Lock and condition for graphicContext: a non-null slot means a context is in use; begin
     * waits on this object and end notifies it.
     */
    protected static Object graphicMutex = new Object();

    /**
     * Read without the lock; null outside a begin/end pair.
     */
    public static final CGContextRef UIGraphicsGetCurrentContext() {
        return graphicContext;
    }


    // NOTE: UIGraphic Image Context

    public static final void UIGraphicsBeginImageContextWithOptions(CGSize size, boolean opaque, double scale) {
        // NOTE: opaque and scale are ignored
        UIGraphicsBeginImageContext(size);
    }

    /**
     * Not reentrant: a second begin on the same thread before end waits forever, since only end
     * empties the slot.
     */
    public static final void UIGraphicsBeginImageContext(CGSize size) {
        synchronized (graphicMutex) {
            // waits until the context in use is ended
            while (graphicContext != null) {
                try {
                    // wait releases the lock so end can run; the loop rechecks because notifyAll
                    // wakes every waiter but only one gets the slot; interrupts are printed and
                    // waiting resumes.
                    graphicMutex.wait();
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
            }
            graphicContext = CGContextRef.create(size);
        }
    }

    public static final UIImage UIGraphicsGetImageFromCurrentImageContext() {
        // Valid only between begin and end; after end the slot is null.
        return UIKitConstants.UIGraphicsGetCurrentContext().UIGraphicsGetImage();
    }

    public static final void UIGraphicsEndImageContext() {
        synchronized (graphicMutex) {
            // Empties the slot and wakes every waiting begin; calling it with no context open just
            // leaves the slot empty.
            graphicContext = null;
            graphicMutex.notifyAll();
        }
    }

    /**
     * The canvas and view are attached so drawing calls inside drawRect can reach them. The
     * returned context is no longer current when this returns.
     */
    public static final CGContextRef createCGContext(Canvas originalCanvas, UIView view) {
        UIGraphicsBeginImageContext(
                CGSizeMake(
                        originalCanvas.getWidth(),
                        originalCanvas.getHeight()));
        CGContextRef context = UIGraphicsGetCurrentContext();
        context.originalCanvas = originalCanvas;
        context.view = view;

        // The canvas is in pixels, drawRect takes points. Example: 300 px at scale 3 gives 100.
        // The context is ended even when drawRect throws, so the slot is freed.
        try {
            view.drawRect(CGRectMake(0.0, 0.0,
                    originalCanvas.getWidth() / UIScreen.mainScreen().scale,
                    originalCanvas.getHeight() / UIScreen.mainScreen().scale));
        } finally {
            UIKitConstants.UIGraphicsEndImageContext();
        }

        return context;
    }

    public static final void CGContextStrokePath(CGContextRef c) {
        c.CGContextStrokePath();
    }

    public static final void CGContextAddLineToPoint(CGContextRef c, double x, double y) {
        c.CGContextAddLineToPoint(x, y);
    }

    public static final void CGContextMoveToPoint(CGContextRef c, double x, double y) {
        c.CGContextMoveToPoint(x, y);
    }

    public static final void CGContextSetLineWidth(CGContextRef c, double l) {
        c.CGContextSetLineWidth(l);
    }

    public static final void CGContextDrawImage(CGContextRef c, CGRect rect, CGImageRef image) {
        c.CGContextDrawImage(rect, image);
    }

    /**
     * Drawables that are not bitmaps are first rendered into a new ARGB bitmap at their intrinsic
     * size.
     */
    public static final CGImageRef CGImageCreateWithImageInRect(CGImageRef cgImage, CGRect rect) {
        Drawable drawable = cgImage.drawable();
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // Example at scale 2: rect (10, 20, 50, 40) points crops pixels from x 20, y 40, 100 × 80;
        // int casts drop fractions.
        Bitmap resultBitmap = Bitmap.createBitmap(
                bitmap,
                (int)(rect.x() * UIScreen.mainScreen().scale),
                (int)(rect.y() * UIScreen.mainScreen().scale),
                (int)(rect.width() * UIScreen.mainScreen().scale),
                (int)(rect.height() * UIScreen.mainScreen().scale)
        );

        return new CGImageRef(new BitmapDrawable(resultBitmap));
    }

    public static final double CGImageGetWidth(CGImageRef image) {
        // Intrinsic pixel size over scale: 640 px at scale 2 gives 320 points.
        return image.drawable().getIntrinsicWidth() / UIScreen.mainScreen().scale;
    }

    public static final double CGImageGetHeight(CGImageRef image) {
        return image.drawable().getIntrinsicHeight() / UIScreen.mainScreen().scale;
    }

    /**
     * Both encoders require the image's drawable to be a BitmapDrawable; PNG is lossless, so its
     * quality 100 has no effect, while JPEG at 100 is maximum quality.
     */
    public static final Data UIImagePNGRepresentation(UIImage image) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        ((BitmapDrawable)(image.CGImage().drawable()))
                .getBitmap()
                .compress(Bitmap.CompressFormat.PNG, 100, bas);
        byte[] bytes = bas.toByteArray();
        return Data.bytes(bytes, bytes.length);
    }


    public static final Data UIImageJPEGRepresentation(UIImage image) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        ((BitmapDrawable)image.CGImage().drawable())
                .getBitmap()
                .compress(Bitmap.CompressFormat.JPEG, 100, bas);
        byte[] bytes = bas.toByteArray();
        return Data.bytes(bytes, bytes.length);
    }

    public static final void CGContextSetFillColorWithColor(CGContextRef c, CGColor color) {
      // NOTE: only applies to ImageView widgets
      if (c.view != null && c.view.widget instanceof ImageView) {
        ImageView iv = (ImageView)c.view.widget;
        // The CGColor is turned into an ARGB int and applied as the ImageView's color filter.
        iv.setColorFilter(UIColor.CGColor(color).intValue());
      }
    }
}
