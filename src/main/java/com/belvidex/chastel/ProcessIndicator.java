/*
 * Shows a modal, non-cancelable progress panel: a title above a spinning activity indicator, drawn
 * over a backdrop taken from a screenshot of the screen. The constructor sets the width to 75% of
 * the screen. initWithTitle then builds the subviews and constraints, derives the height from the
 * measured title and creates the Dialog on the main thread. When the dialog attaches to its
 * window, prepareBackgroundImage runs in the background. It passes the screenshot through
 * BitmapUtils.blurBitmap, crops the part under the widget and hands it to the image view on the
 * main thread. show and dismiss use alertDialog, so initOnMainThread must have run first.
 */
package com.belvidex.chastel;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.belvidex.R;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSTextAlignment;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.CGSize;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.NSLayoutSolver;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIActivityIndicatorViewStyle;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIFont;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UIKit;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UITextView;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.utils.BitmapUtils;

import java.util.ArrayList;

import org.pybee.cassowary.Strength;

/*
 *  progress view
 */
public class ProcessIndicator extends UIView {

	/**
	 * Set only by initOnMainThread; show and dismiss dereference it directly.
	 */
	Dialog alertDialog;

	ArrayList<UIButton> buttons = null;

	UIImageView imageView;
	/**
	 * Screenshot taken in initOnMainThread and consumed once by prepareBackgroundImage, which
	 * clears it afterwards.
	 */
	Bitmap backgroundBitmap;
    public static final UIColor TRANSPARENT_WHITE = new UIColor(1.0 , 1.0, 1.0, 0.9);
	
	public ProcessIndicator(String text) {
		super();
		
		UIScreen.mainScreen();
		// Width in points is 75% of the screen bounds; for example, a 360-point-wide screen gives
		// 270, which is used both to size the title and in onMeasure.
		width = UIScreen.getBounds().width() * 75.0 / 100.0;
		buttons = new ArrayList<UIButton>();
		
		// Must follow the width assignment, because initWithTitle measures the title text against
		// width.
		initWithTitle
		(text);
	}
	

	@Override
	protected View initAndroidWidget() {

		LinearLayout view = new LinearLayout(AndroidContext.activity()) {

			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				UIScreen screen = UIScreen.mainScreen();
				// Pixels are points times screen scale, so width 270 at scale 3 becomes 810 px;
				// EXACTLY keeps the parent from resizing the panel.
				setMeasuredDimension(MeasureSpec.makeMeasureSpec(
						(int) (screen.scale * width), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(
								(int) (screen.scale * height),
								MeasureSpec.EXACTLY));

				// Pins the root to the origin and to the computed size as required constraints
				// before solving, so subview frames are solved inside these bounds.
				setVariableToValue(NSLayoutAttribute.left, 0,
						Strength.REQUIRED);
				setVariableToValue(NSLayoutAttribute.top, 0, Strength.REQUIRED);
				setVariableToValue(NSLayoutAttribute.width, width,
						Strength.REQUIRED);
				setVariableToValue(NSLayoutAttribute.height, height,
						Strength.REQUIRED);

				resolveConstraints();
				// Runs after resolveConstraints so that each subview is measured against its
				// freshly solved frame.
				cassowaryMeasure(widthMeasureSpec, heightMeasureSpec);
			}

			private void cassowaryMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {

				UIScreen screen = UIScreen.mainScreen();

				for (UIView subview : subViews) {

					CGRect frame = subview.frame();

					int h = MeasureSpec.makeMeasureSpec(
							(int) (screen.scale * frame.height()),
							MeasureSpec.EXACTLY);
					int w = MeasureSpec.makeMeasureSpec(
							(int) (screen.scale * frame.width()),
							MeasureSpec.EXACTLY);

					View widget = subview.widget;
					measureChild(widget, w, h);
				}

			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				// The outer view places the children; this layout only forwards its bounds.
				ProcessIndicator.this.layoutChildren(changed, l, t, r, b);
			}

			@Override
			protected void onDraw(android.graphics.Canvas canvas) {

				// clip the content to rounded corners
				Path clipPath = new Path();
				UIScreen screen = UIScreen.mainScreen();
				// The cast truncates scale before multiplying, so a scale of 2.75 gives a radius
				// of 2 * 10 = 20 px.
				int cornerRadius = (int)screen.scale * 10;
				RectF rect = new RectF(
						canvas.getClipBounds());
				clipPath.addRoundRect(rect, cornerRadius,
						cornerRadius,
						Path.Direction.CW);
				// The clip is set before super.onDraw so that what it draws stays inside the
				// rounded rectangle.
				canvas.clipPath(clipPath);
				super.onDraw(canvas);

			};

		};
		
		view.setBackgroundColor(Color.TRANSPARENT);

		return view;
	}
	
	double width;
	double height;
	
	protected void initWithTitle
	 (String title) {
		// A root view with its own solver, which is what lets onMeasure resolve this view's
		// constraints on its own.
		rootView = true;
		solver = new NSLayoutSolver();

		// Fills the whole panel; it later receives the cropped backdrop as its image.
		imageView = new UIImageView();
		_bindToLeft(imageView, 0);
		_bindToRight(imageView, 0);
		_bindToTop(imageView, 0);
		_bindToBottom(imageView, 0);
		addSubView(imageView);
		
		UIView topView = new UIView();
		topView.backgroundColor(TRANSPARENT_WHITE);
		_bindToRight(topView, 0);
		_bindToLeft(topView, 0);
		_bindToTop(topView, 0);
		topView._heightConstraint(topView, 12);
		addSubView(topView);
		
		// A half-point clear strip pinned to the bottom; bottomView's bottom is tied to its top,
		// closing the vertical stack.
		UIView line = new UIView();
		line.backgroundColor(UIColor.clear());
		addSubView(line);
		line._heightConstraint(line, .5);
		_sameWidth(line);
		_bindToBottom(line, 0);

		UITextView titleView = new UITextView();
		
		titleView.backgroundColor(TRANSPARENT_WHITE);
		titleView.setEditable(false);
		titleView.textAlignment(NSTextAlignment.center);
		titleView.text(title != null ? title.toString() : null);
		titleView.font(UIFont.systemFontOfSize(14));
		// Measures the title at the fixed panel width with unbounded height; the resulting height
		// feeds the panel height below.
		CGSize size = titleView.sizeThatFits(CGSize.CGSizeMake(width, Float.MAX_VALUE));
		
		addSubView(titleView);
		_bindToLeft(titleView, 0);
		_bindToRight(titleView, 0);
		
		
		UIView bottomView = new UIView();
		bottomView.backgroundColor(TRANSPARENT_WHITE);
		_bindToLeft(bottomView, 0);
		_bindToRight(bottomView, 0);
		bottomView._heightConstraint(bottomView, 24);
		addSubView(bottomView);
		
		// Vertical chain: topView's bottom meets the title's top, the title's bottom meets
		// bottomView's top, and bottomView's bottom meets the strip's top.
		NSLayoutConstraint cons = NSLayoutConstraint.constraintWithItem(titleView, NSLayoutAttribute.top,
				NSLayoutRelation.equal, topView, NSLayoutAttribute.bottom, 1.0, 0);
		addConstraint(cons);
		
		cons = NSLayoutConstraint.constraintWithItem(titleView, NSLayoutAttribute.bottom,
				NSLayoutRelation.equal, bottomView, NSLayoutAttribute.top, 1.0, 0);
		addConstraint(cons);
		
		cons = NSLayoutConstraint.constraintWithItem(bottomView, NSLayoutAttribute.bottom,
				NSLayoutRelation.equal, line, NSLayoutAttribute.top, 1.0, 0);
		addConstraint(cons);		
		
		UIActivityIndicatorView spinner = new UIActivityIndicatorView();
		spinner.setStyle(UIActivityIndicatorViewStyle.gray);
		
		// Fixed 20x20 frame; the constraints below centre it horizontally and place its bottom 5
		// points above bottomView's bottom.
		spinner.frame(UIKitConstants.CGRectMake(0.0, 0.0, 20.0, 20.0));
		bottomView.addSubView(spinner);
		spinner.startAnimating();

		cons = NSLayoutConstraint.constraintWithItem(spinner, NSLayoutAttribute.centerX,
				NSLayoutRelation.equal, bottomView, NSLayoutAttribute.centerX, 1.0, 0);
		addConstraint(cons);
		cons = NSLayoutConstraint.constraintWithItem(spinner, NSLayoutAttribute.bottom,
				NSLayoutRelation.equal, bottomView, NSLayoutAttribute.bottom, 1.0, -5);
		addConstraint(cons);
		

		// For a title measured at 40 points, the panel height is 40 + 28 + 12 + 12 = 92.
		height = size.height() + 28 + 12 + 12;

		com.obbebex.foundation.Thread.currentThread();
		// The dialog must be built on the main thread; waiting until done means alertDialog is set
		// by the time the constructor returns.
		if (!com.obbebex.foundation.Thread.isMainThread()) {
			this.performSelector_onMainThread_with_waitUntilDone(
					selector("initOnMainThread"), null, true);
		} else {

			initOnMainThread();
		}

	}

    public void initOnMainThread() 
	{
		
		// Captured before the dialog exists, so the image shows the screen beneath the panel.
		backgroundBitmap = BitmapUtils.screenshot();

		Dialog alert = new Dialog(AndroidContext.activity(),
				R.style.transparent_dialog_borderless) {
					@Override
					public void onAttachedToWindow() {
						// Work on the screenshot starts only once the widget is attached, when its
						// on-screen position can be read.
						performSelectorInBackground(selector("prepareBackgroundImage"));
					}
				};

		alert.setCancelable(false);
		alert.setContentView(widget);
		
		alertDialog = alert;
	}

	@SuppressWarnings("deprecation")
	protected void prepareBackgroundImage() {
		// A second show attaches the dialog again after the screenshot was released; the backdrop
		// made the first time stays.
		if (backgroundBitmap == null) {
			return;
		}
		backgroundBitmap = BitmapUtils.blurBitmap(backgroundBitmap);
		
		View v = widget;

		int[] locations = new int[2];
		// Crops the screenshot to the widget's on-screen rectangle, so the backdrop lines up with
		// what lies behind the panel.
		v.getLocationOnScreen(locations);

		int xLocation = locations[0];
		int yLocation = locations[1];
		int width = v.getWidth();
		int height = v.getHeight();
		Bitmap b = Bitmap.createBitmap(backgroundBitmap, xLocation, yLocation,
				width, height);
		UIImage finalImage = UIImage.fromDrawable(new BitmapDrawable(AndroidContext.activity()
				.getResources(), b));

		// Set on the main thread without waiting; the bitmap is then released, so any later attach
		// takes the early return.
		imageView.performSelector_onMainThread_with_waitUntilDone(selector("image(_:)"),
				finalImage, false);
		backgroundBitmap = null;
	}

	private void addButton(UIButton button) {
		addSubView(button);
		buttons.add(button);
	}

	public void show() {

		com.obbebex.foundation.Thread.currentThread();
		// Shows directly when already on the main thread; otherwise it posts the call to the UI
		// thread.
		if (com.obbebex.foundation.Thread.isMainThread()) {
			alertDialog.show();
		} else {
			UIKit.onUIThread(new Runnable() {

				@Override
				public void run() {
					ProcessIndicator.this.alertDialog.show();		
				}
			});
			
		}
	}

	public void dismiss() {
		alertDialog.dismiss();
	}
}
