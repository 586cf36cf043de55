/*
 * Supplies a loading-indicator widget for a UIView, sized from the view's frame rather than from
 * Android layout.
 */
package com.belvidex;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIView;
import com.wang.avi.AVLoadingIndicatorView;

public class IndicatorView extends UIView {
    protected View initAndroidWidget() {
        AVLoadingIndicatorView widget = new AVLoadingIndicatorView(AndroidContext.activity())
        {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                UIScreen screen = UIScreen.mainScreen();
                CGRect frame = IndicatorView.this.frame();
                // After the normal measure the size is overridden with the frame in points times
                // screen scale, e.g. a 40x40 frame at scale 2 measures exactly 80x80 pixels.
                setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) (frame.width() * screen.scale), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (frame.height() * screen.scale), MeasureSpec.EXACTLY));
            }
        };

        widget.setIndicatorColor(Color.parseColor("#F58200"));
        // The layout params ask to fill the parent, but onMeasure above still fixes the final
        // size.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        widget.setLayoutParams(lp);

        return widget;
    }
}
