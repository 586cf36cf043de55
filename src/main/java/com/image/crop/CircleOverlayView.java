/*
 * Draws a dimmed layer with a clear circle cut out of its centre, marking the crop area for
 * ImageCropViewController. The backing widget sizes itself from the UIView frame and paints a
 * cached overlay bitmap on top of its children. It rebuilds that bitmap after each layout so that
 * it matches the current size.
 */
package com.image.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIView;

public class CircleOverlayView extends UIView{
    
    @Override protected View initAndroidWidget() {
        return new LinearLayout(AndroidContext.activity()) {

            private Bitmap bitmap;

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                UIScreen screen = UIScreen.mainScreen();
                CGRect frame = CircleOverlayView.this.frame();
                // Frame points times the screen scale give pixels: a 360 by 640 frame at scale 3
                // measures exactly 1080 by 1920.
                setMeasuredDimension(
                        MeasureSpec.makeMeasureSpec((int) (frame.width() * screen.scale), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (frame.height() * screen.scale), MeasureSpec.EXACTLY)
                        );
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                // Children draw first so that the overlay bitmap lands above them.
                super.dispatchDraw(canvas);
                
                if (bitmap == null) {
                    createWindowFrame();
                }
                canvas.drawBitmap(bitmap, 0, 0, null);
            }

            protected void createWindowFrame() {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas osCanvas = new Canvas(bitmap);

                RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(UIColor.black().intValue());
                // An alpha of 99 out of 255 lets the content under the overlay show through,
                // dimmed.
                paint.setAlpha(99);
                osCanvas.drawRect(outerRectangle, paint);

                paint.setColor(Color.TRANSPARENT);
                // With SRC_OUT and a transparent colour, the circle's pixels get zero alpha, which
                // punches a hole through the dark fill. The radius of 150 points matches the
                // 300-point square that the controller crops.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                osCanvas.drawCircle(getWidth()/2, getHeight()/2, (float) (150.0 * UIScreen.mainScreen().scale), paint);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Clearing the bitmap makes the next dispatchDraw rebuild it at the new size.
                bitmap = null;
            }

            @Override
            public boolean isInEditMode() {
                return true;
            }
        };
    }
}
