/*
 * Provides a bitmap-backed drawing context of a fixed size in points. The bitmap and its canvas
 * are created by the first drawing call, and images are drawn scaled into a rectangle given in
 * points. UIGraphicsGetImage wraps whatever has been drawn as a UIImage. Stroking also sets the
 * dirty flag, which callers can read or reset.
 */
package com.obbebex.uikit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSObject;

public class CGContextRef extends NSObject {


    private boolean dirty = false;
    public UIView view ;

    CGSize size ;

    Bitmap bitmap ;
    public Canvas originalCanvas;
    /**
     * Stays null until the first drawing call, so getCanvas returns null before that.
     */
    Canvas canvas ;

    private CGContextRef(CGSize size) {
        this.size = size ;
    }

    public static CGContextRef create(CGSize size) {
        return new CGContextRef(size) ;
    }

    boolean isDirty() {
        return dirty ;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void CGContextDrawImage(CGRect rect, CGImageRef cgImageRef) {
        initializeBitmapIfNeeded();
        Rect androidRect = rect.toAndroidRect() ;
        // The image's drawable must be a BitmapDrawable; any other type throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)cgImageRef.drawable()).getBitmap() ;
        // With a null source rect, the whole bitmap is drawn, scaled to the destination rect in
        // pixels.
        canvas.drawBitmap(bitmap, null, androidRect, null);
    }

    private void initializeBitmapIfNeeded() {

        if(bitmap == null) {
            // The pixel size is points times the screen scale, at least 1 in each dimension
            // because createBitmap rejects zero sizes. Example: 0 x 40 points at scale 2 gives a 1
            // x 80 bitmap.
            bitmap = Bitmap.createBitmap((int)Math.max(1, size.width() * UIScreen.mainScreen().scale), (int)Math.max(1, size.height() * UIScreen.mainScreen().scale), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap) ;
        }
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void CGContextStrokePath() {

        initializeBitmapIfNeeded();
        this.dirty = true ;

        Paint p = new Paint() ;
        p.setColor(Color.BLACK);
        canvas.drawLine(0, 0, 20, 20, p);

    }

    public UIImage UIGraphicsGetImage() {

        // The result is null when nothing has been drawn, since the bitmap only exists after a
        // drawing call.
        if(bitmap != null) {
            return UIImage.fromDrawable(new BitmapDrawable(AndroidContext.activity().getResources(), bitmap));
        }
        return null ;

    }

    public void CGContextAddLineToPoint(double x, double y) {


    }

    public void CGContextMoveToPoint(double x, double y) {

    }

    public void CGContextSetLineWidth(double width) {

    }
}
