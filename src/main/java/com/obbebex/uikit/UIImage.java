package com.obbebex.uikit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obbebex.applekit.helper.AssetHelper;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.NSObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Image over an Android drawable; named images are asset files found by AssetHelper.
 */
public class UIImage extends NSObject {

    /**
     * Marker type that tells the CGImageRef constructor apart.
     */
    public static class UIImage_cgImage {}

    /**
     * Entries are never evicted. A cached bitmap lives as long as the class does.
     */
    private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    private final Drawable drawable;

    private UIImage(Drawable drawable) {
        this.drawable = drawable;
    }

    public UIImage(CGImageRef cgImage, UIImage_cgImage cgImageMarker) {
        this(cgImage.drawable());
    }

    public static UIImage imageNamed(String name) {
        return imageNamed(name, true);
    }

    /**
     * Returns null when no asset has that name. A cached bitmap is kept and shared by later calls.
     */
    public static UIImage imageNamed(String name, boolean cached) {
        Bitmap bitmap;
        // Lookup and insert take the lock separately, so two threads may both decode one name. The
        // last put stays.
        synchronized (cache) {
            bitmap = cache.get(name);
        }
        if (bitmap == null) {
            InputStream is = AssetHelper.find(AndroidContext.activity(), name);
            if (is == null) {
                return null;
            }
            bitmap = BitmapFactory.decodeStream(is);
            try {
                // A failed close is only logged; the decoded bitmap is still used.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                return null;
            }
            if (cached) {
                synchronized (cache) {
                    cache.put(name, bitmap);
                }
            }
        }
        // Each call wraps the shared bitmap in a new drawable, so bounds set on one image leave
        // the others alone.
        return new UIImage(new BitmapDrawable(AndroidContext.activity().getResources(), bitmap));
    }

    /**
     * Frames prefix0, prefix1, ... from the image sets "name/name-N.imageset", name being the
     * prefix without its trailing '-'. Null when there is no frame.
     */
    public static UIImage animatedImageNamed_duration(String prefix, double duration) {
        // "walk-" and "walk" both name the image sets of "walk".
        String name = prefix.endsWith("-") ? prefix.substring(0, prefix.length() - 1) : prefix;
        Activity activity = AndroidContext.activity();
        Drawable[] frames = AssetHelper.findImageSet(activity, name);
        if (frames.length == 0) {
            return null;
        }
        AnimationDrawable animation = new AnimationDrawable();
        for (Drawable frame : frames) {
            // 1.0 s over 8 frames gives 125 ms each. The value is truncated, so 1.0 s over 3
            // frames gives 333 ms.
            animation.addFrame(frame, (int) (duration * 1000 / frames.length));
        }
        // The animation loops until stopped.
        animation.setOneShot(false);
        return new UIImage(animation);
    }

    public static UIImage fromDrawable(Drawable drawable) {
        return new UIImage(drawable);
    }

    /**
     * Null when the bytes are not an image.
     */
    public static UIImage imageWithData(Data data) {
        // Any byte array is accepted; failure shows only as a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data.bytes(), 0, data.length());
        if (bitmap == null) {
            return null;
        }
        return new UIImage(new BitmapDrawable(AndroidContext.activity().getResources(), bitmap));
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public CGImageRef CGImage() {
        return new CGImageRef(drawable);
    }

    /**
     * Size in points.
     */
    public CGSize size() {
        double scale = UIScreen.mainScreen().scale;
        // 300 px at scale 3 is 100 pt. A drawable without an intrinsic size reports -1, which
        // gives a negative size.
        return CGSize.CGSizeMake(drawable.getIntrinsicWidth() / scale, drawable.getIntrinsicHeight() / scale);
    }

    /**
     * Draws into the current image context.
     */
    public void draw_in(CGRect rect) {
        UIKitConstants.UIGraphicsGetCurrentContext().CGContextDrawImage(rect, CGImage());
    }
}
