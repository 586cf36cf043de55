// Stand-in for the AVLoadingIndicatorView library view (com.wang.avi): a spinning arc drawn in
// the indicator colour.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * Always draws one three-quarter arc turning once a second, redrawing every frame, unlike the
 * library view, which draws a selectable indicator shape.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), stroke = size / 10;
        paint.setStrokeWidth(stroke);
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        // One turn a second.
        canvas.drawArc(oval, SystemClock.uptimeMillis() % 1000 * 0.36f, 270, false, paint);
        postInvalidateOnAnimation();
    }
}
