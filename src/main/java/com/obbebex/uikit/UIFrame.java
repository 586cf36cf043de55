/*
 * FrameLayout given a freshly generated view id, which frameId keeps so that fragments can be
 * added into this container by id.
 */
package com.obbebex.uikit;

import android.view.View;
import android.widget.FrameLayout;

import com.obbebex.applekit.helper.ViewIdHelper;
import com.obbebex.foundation.AndroidContext;

/**
 * Container view whose id fragments are added into.
 */
public class UIFrame extends UIView {
    int frameId;

    public UIFrame() {
        frameId = ViewIdHelper.generateViewId();
        widget.setId(frameId);
    }

    @Override
    protected View initAndroidWidget() {
        return new FrameLayout(AndroidContext.activity());
    }
}
