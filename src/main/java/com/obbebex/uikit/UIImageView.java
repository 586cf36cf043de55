/*
 * Image view backed by an Android ImageView that shows a UIImage's drawable and maps content mode
 * and tint color onto the widget. Its onDraw runs the ImageView's own drawing only when
 * drawOverridden is set, then paints a per-draw context bitmap when that context reports itself
 * dirty.
 */
package com.obbebex.uikit;

import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obbebex.foundation.AndroidContext;

public class UIImageView extends UIView {
	
	/**
	 * The frame is sized to the image at origin 0,0 before the image is set.
	 */
	public static UIImageView init_with_image(UIImage image) {
		UIImageView imageView = new UIImageView();
		CGSize size = image.size();
		imageView.frame(UIKitConstants.CGRectMake(0, 0, size.width(), size.height()));
		imageView.image(image);
		return imageView;
	}
	
	@Override
	protected View initAndroidWidget() {
		ImageView imageView = new ImageView(AndroidContext.activity()) {
			@Override
			protected void onDraw(Canvas canvas) {
				// A drawing context is created on every draw; its bitmap is painted after any
				// ImageView drawing and only when the context reports dirty.
				CGContextRef context = UIKitConstants.createCGContext(canvas, UIImageView.this);

				if (drawOverridden)
					super.onDraw(canvas);
				
				if (context.isDirty())
					canvas.drawBitmap(context.bitmap, 0, 0, null);
			}
		};
		imageView.setLayoutParams(getDefaultLayoutParams());
		return imageView;
	}
	
	public void image(UIImage image) {
		ImageView imageView = (ImageView) widget;
		if (image!=null) {
			imageView.setImageDrawable(image.getDrawable());
			
			// Animated drawables start as soon as they are set; a null image clears the view.
			if (image.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable) image.getDrawable()).start();
			
		} else {
			imageView.setImageDrawable(null);
		}
	}
	
	public UIImage image() {
		ImageView imageView = (ImageView) widget;
		// Built from the widget's current drawable rather than from a stored UIImage.
		return UIImage.fromDrawable(imageView.getDrawable()); 
	}
	
	public void setContentMode(UIViewContentMode uiViewContentMode) {
		ImageView imageView = (ImageView) widget;
		// Applied as the ImageView scale type that the content mode maps to.
		imageView.setScaleType(uiViewContentMode.scaleType());
	}
	@Override
	public void tintColor(UIColor tintColor) {
		ImageView v = (ImageView)widget;
		// A tint color sets a color filter from its int value; null removes the filter.
		if(tintColor!=null)
			v.setColorFilter(tintColor.intValue());
		else
		v.clearColorFilter();
	}
}
