/*
 * Lays the adapter's items on a turning cylinder. Each item's distance from the scroll offset
 * becomes an angle, which sets its height on screen, its size and its fade. Items a quarter turn
 * or more away are not drawn, and reloadComponent reads the items through the adapter set by
 * setAdapter.
 */
package com.obbebex.uikit.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Wheel drawn as a cylinder: items shrink and fade towards the top and bottom edges.
 */
public class WheelCurvedPicker extends AbstractWheelPicker {
    private WheelAdapter adapter;

    public WheelCurvedPicker(Context context) {
        super(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        reloadComponent();
    }

    /**
     * Reads the items from the adapter again.
     */
    public void reloadComponent() {
        data.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            data.add(adapter.getItem(i));
        }
        // Clamps the kept index into the new list: 12 with 10 items gives 9, and an empty list
        // gives max(0, -1) = 0.
        setItemIndex(Math.max(0, Math.min(itemIndex, data.size() - 1)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        float textSize = paint.getTextSize();
        for (int i = 0; i < data.size(); i++) {
            // Arc length over radius: with height 400 the radius is 200, so spacing 50 and offset
            // 100 put item 4 at (200 - 100) / 200 = 0.5 rad.
            double angle = (i * itemSpace - offset) / radius;
            if (Math.abs(angle) >= Math.PI / 2) {
                continue;
            }
            float scale = (float) Math.cos(angle);
            paint.setColor(Math.abs(i * itemSpace - offset) < itemSpace / 2 ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * scale));
            paint.setTextSize(textSize * scale);
            float y = radius + (float) (radius * Math.sin(angle));
            canvas.drawText(data.get(i) == null ? "" : data.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setTextSize(textSize);
        paint.setAlpha(255);
    }
}
