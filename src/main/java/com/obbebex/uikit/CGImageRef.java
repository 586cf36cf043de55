/*
 * Wraps an Android Drawable so that drawing code such as CGContextDrawImage can read it back.
 */
package com.obbebex.uikit;

import android.graphics.drawable.Drawable;

import com.obbebex.foundation.NSObject;

public class CGImageRef extends NSObject {

    public CGImageRef(Drawable drawable) {
        this.drawable = drawable;
    }

    Drawable drawable ;

    public Drawable drawable() {
        return drawable;
    }

}
