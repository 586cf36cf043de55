package com.obbebex.uikit.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obbebex.foundation.AndroidContext;

public class BitmapUtils {

    /**
     * The current activity's window content, at screen size.
     */
    public static Bitmap screenshot() {
        View decorView = AndroidContext.activity().getWindow().getDecorView();
        // Each side is at least 1 px, since createBitmap rejects a zero size, which the decor view
        // has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decorView.getWidth()), Math.max(1, decorView.getHeight()), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Blurs by scaling down to an eighth and back up with filtering; the size is kept.
     */
    public static Bitmap blurBitmap(Bitmap bitmap) {
        // 1080x1920 goes down to 135x240; an edge under 8 px keeps 1 px.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
