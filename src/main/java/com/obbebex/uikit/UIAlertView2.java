/*
 * Shows a modal alert in a borderless dialog, built from views whose positions come from layout
 * constraints, over a blurred crop of the screen behind it. The constructor routes into
 * initWidth_title_message_delegate_cancelButtonTitle_otherButtonTitles, which stacks these parts
 * from top to bottom: a top strip, the title, the message, a bottom strip, a rule and a row of
 * buttons. It sums their heights, then runs initOnMainThread, which takes a screenshot and creates
 * the dialog. Once the dialog is attached, prepareBackgroundImage blurs and crops the screenshot
 * in the background. A button press dismisses the dialog and reports the button's index in buttons
 * to the delegate.
 */
package com.obbebex.uikit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.obbebex.applekit.R;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTextAlignment;
import com.obbebex.uikit.utils.BitmapUtils;

import java.util.ArrayList;

import org.pybee.cassowary.Strength;

public class UIAlertView2 extends UIAlertView {
	
	/**
	 * Empty marker types, passed as null, that only pick which constructor overload runs.
	 */
	public static class UIAlertView_title_message_delegate_cancelButtonTitle {}
	public static class UIAlertView_title_message_delegate_cancelButtonTitle_otherButtonTitles {}
	public UIAlertViewDelegate delegate;
	/**
	 * Field initializers run before either constructor body, so the width is set before init
	 * measures the message against it; on a 360-point-wide screen it is 360 * 75 / 100 = 270.
	 */
	double width = UIScreen.mainScreen().getBounds().width()  * 75 / 100;
	/**
	 * Stays 0 until init sums the part heights near its end.
	 */
	double height;
	UIImageView imageView;
	Dialog alertDialog;
	/**
	 * Holds the buttons in the order they were added, with cancel first when present; a button's
	 * position here is the index the delegate receives.
	 */
	ArrayList<UIButton> buttons = new ArrayList<>();
	
	/**
	 * Delegates to the full constructor with no other button, so only the cancel button can
	 * appear.
	 */
	public UIAlertView2(String title, String message, UIAlertViewDelegate delegate, String cancelButtonTitle, UIAlertView_title_message_delegate_cancelButtonTitle disambiguator) {
		this(title, message, delegate, cancelButtonTitle, null, (UIAlertView_title_message_delegate_cancelButtonTitle_otherButtonTitles) null);
	
	}
	
	private UIAlertView2() {
		
	}
	
	
	public UIAlertView2(String title, String message,  UIAlertViewDelegate delegate, String cancelButtonTitle, String otherButtonTitle, UIAlertView_title_message_delegate_cancelButtonTitle_otherButtonTitles disambiguator) {
		initWidth_title_message_delegate_cancelButtonTitle_otherButtonTitles(title, message, delegate, cancelButtonTitle, otherButtonTitle);
	}

	@Override
	protected View initAndroidWidget() {
		// The root widget fixes its own size from width and height instead of taking its size from
		// its parent, then lays out its children at the sizes the constraint solver gives them.
		View view = new LinearLayout(AndroidContext.activity()) {
            @Override
            protected void onMeasure(int measureSpecWidth, int measureSpecHeight)
            {
            	super.onMeasure(measureSpecWidth, measureSpecHeight);
                UIScreen screen = UIScreen.mainScreen();
            	// Passes the point sizes, multiplied by the screen scale and wrapped as exact
            	// measure specs, to setMeasuredDimension.
            	setMeasuredDimension(MeasureSpec.makeMeasureSpec(
            			(int)(width * screen.scale),
                        MeasureSpec.EXACTLY
                        ), 
                        MeasureSpec.makeMeasureSpec(
                        (int)(height * screen.scale),
                        MeasureSpec.EXACTLY));
            	
            	// Pins the root to the origin at the alert's fixed size with required strength, so
            	// the solver places every subview relative to a known box.
            	setVariableToValue(NSLayoutAttribute.left, 0.0, Strength.REQUIRED);
            	setVariableToValue(NSLayoutAttribute.top, 0.0, Strength.REQUIRED);
            	setVariableToValue(NSLayoutAttribute.width, width, Strength.REQUIRED);
            	setVariableToValue(NSLayoutAttribute.height, height, Strength.REQUIRED);
            	
           		// Must run before cassowaryMeasure, which reads each subview's solved frame.
           		resolveConstraints();

            	cassowaryMeasure(measureSpecWidth, measureSpecHeight);
            	
            }

			

			// Measures each subview at exactly its solved frame size converted to pixels; a frame
			// 40 points high at scale 2 gets an exact height of 80 pixels.
			private void cassowaryMeasure(int measureSpecWidth, int measureSpecHeight) {
				UIScreen screen = UIScreen.mainScreen();
				for (UIView view : subViews) {
					CGRect rect = view.frame();
					int heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(rect.height() * screen.scale), MeasureSpec.EXACTLY);
					int widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(rect.width() * screen.scale), MeasureSpec.EXACTLY);
					measureChild(view.widget, widthMeasureSpec, heightMeasureSpec);
				}
			}
            
            @Override
            protected void onLayout(boolean isChanged, int left, int top, int right, int bottom){
                layoutChildren(isChanged, left, top, right, bottom);
            }

            @Override
            protected void onDraw (Canvas canvas) {
                Path clipPath = new Path();
                UIScreen screen = UIScreen.mainScreen();
                // The cast truncates the scale before multiplying, so scale 2.75 gives 10 * 2 = 20
                // pixels, not 27.
                int CORNER_RADIUS = 10 * (int)screen.scale;
                RectF rect = new RectF(canvas.getClipBounds());
                clipPath.addRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
                // Clipping to a rounded rectangle before super draws keeps the contents inside
                // rounded corners.
                canvas.clipPath(clipPath);
                super.onDraw(canvas);
            }

        };

        // A transparent background lets the rounded clip and the blurred image show instead of a
        // filled rectangle.
        view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}
	
	@Override
	public void dismissWithClickedButtonIndex_animated(int buttonIndex, boolean flag) {
		// The dialog is dismissed before the delegate hears of the click, so the delegate runs
		// with the alert already closed.
		alertDialog.dismiss();
		if (delegate != null) {
			delegate.alertView_clickedButtonAt(this, buttonIndex);
		}
	}

	@Override
	protected void handleButtonPressed(NSObject sender) {
		// indexOf gives 0 for the cancel button when one exists; the other button gets 1, or 0
		// when there is no cancel button, and a sender not in the list gives -1.
		dismissWithClickedButtonIndex_animated(buttons.indexOf(sender), true);
	}

	/**
	 * White at 90% opacity, so the blurred image under each part shows faintly through it.
	 */
	public static final UIColor TRANSPARENT_WHITE = new UIColor(1.0, 1.0, 1.0, 0.9);

	@Override
	protected void initWidth_title_message_delegate_cancelButtonTitle_otherButtonTitles(String title,
			String message, UIAlertViewDelegate delegate, String cancelButtonTitle,
			String otherButtonTitles) {
		this.delegate = delegate;
		rootView = true;
		solver = new NSLayoutSolver();
		imageView = new UIImageView();
		// The image view is bound to all four edges so the blurred background fills the whole
		// alert.
		_bindToLeft(imageView, 0.0);
		_bindToRight(imageView, 0.0);
		_bindToTop(imageView, 0.0);
		_bindToBottom(imageView, 0.0);
		
		addSubView(imageView);
		
		UIView empty = new UIView();
		empty.backgroundColor(TRANSPARENT_WHITE);
		
		// A 12-point strip across the top; the title is attached to its bottom.
		_bindToRight(empty, 0.0);
		_bindToLeft(empty, 0.0);
		_bindToTop(empty, 0.0);
		
		empty._heightConstraint(empty, 12.0);
		
		addSubView(empty);
		
		UILabel titleLabel = new UILabel();
		titleLabel.backgroundColor(TRANSPARENT_WHITE);
		
		titleLabel.setPadding(10, 0, 10, 0);
		
		titleLabel.frame(UIKitConstants.CGRectMake(0.0, 0.0, 200.0, 28.0));
		
	    titleLabel.text(title);
	    
	    titleLabel.font(UIFont.systemFontOfSize(18F));
	    titleLabel.textAlignment(NSTextAlignment.left);
	    
	    addSubView(titleLabel);
	    
	    // Puts the title directly under the top strip.
	    addConstraint(NSLayoutConstraint.constraintWithItem(titleLabel, NSLayoutAttribute.top, NSLayoutRelation.equal, empty, NSLayoutAttribute.bottom, 1.0, 0));
	    
	    titleLabel._heightConstraint(titleLabel, 28);
	    
	    _sameWidth(titleLabel);
	    
	    
		// At most one other title is supported, so this array holds zero or one entry.
		String[] otherButtons = new String[0];
		if (otherButtonTitles != null) {
			otherButtons = new String[] { otherButtonTitles }; 
		}
	    
		boolean showingButton = cancelButtonTitle != null || otherButtons.length > 0;
	    
	    if (cancelButtonTitle != null) {
	    	UIButton button = new UIButton();
		    button.backgroundColor(TRANSPARENT_WHITE);
		    button.setTextColor(UIColor.black());
		
			button.frame(UIKitConstants.CGRectMake(0.0, 0.0, 200.0, 40.0));
	    	button.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys(cancelButtonTitle.toUpperCase(), "title"));
	        button.font(UIFont.systemFontOfSize(14F));
	        addButton(button);
	        
	      
		    // Each button sends handleButtonPressed, which turns the sender back into an index
		    // through buttons.
		    button.addTarget_action_for(this, selector("handleButtonPressed(_:)"), UIControlEvents.touchUpInside);
		    
		    _bindToBottom(button, 0.0);
		    button._heightConstraint(button, 40);
 	    }
	    
	    for (String otherTitle : otherButtons) {
	    	UIButton button = new UIButton();
	    	button.setTextColor(UIColor.black());
		    button.backgroundColor(TRANSPARENT_WHITE);

		    button.frame(UIKitConstants.CGRectMake(0.0, 0.0, 200.0, 40.0));
	    	button.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys(otherTitle.toUpperCase(), "title"));
	    	button.font(UIFont.systemFontOfSize(14F));
	    	
	        addButton(button);
	        
	        _bindToBottom(button, 0.0);
	        button._heightConstraint(button, 40);
		    
		    button.addTarget_action_for(this, selector("handleButtonPressed(_:)"), UIControlEvents.touchUpInside);
	    	
	   }
	    
	    // Splits the button row evenly: button i's left edge is the alert width times i / n, and
	    // its width is the alert width / n. With two buttons in a 270-point alert, the lefts are 0
	    // and 135 and each is 135 wide.
	    for (int i = 0; i < buttons.size(); i++) {
	        UIButton button = buttons.get(i);
	        button.backgroundColor(TRANSPARENT_WHITE);
	        addConstraint(NSLayoutConstraint.constraintWithItem(button, NSLayoutAttribute.left, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1.0  * i / buttons.size(), 0.0));
	        addConstraint(NSLayoutConstraint.constraintWithItem(buttons.get(i), NSLayoutAttribute.width, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1.0 / buttons.size(), 0.0));
	    }
	    
	    // A clear 0.5-point line bound 40 points above the bottom when buttons show, so it sits on
	    // top of the button row and marks the lower end of the message area.
	    UIView rule = new UIView();
	    rule.backgroundColor(UIColor.clear());
	    addSubView(rule);
	    rule._heightConstraint(rule, 0.5);
	    _sameWidth(rule);
	    
	    _bindToBottom(rule, showingButton ? -40 : 0);
	    
	    
	    UITextView label = new UITextView();
		label.backgroundColor(TRANSPARENT_WHITE);
		label.setPadding(10, 0, 10, 0);
	    label.setEditable(false);
	    label.textAlignment(NSTextAlignment.left);
	    label.text(message != null ? message.toString() : null);
	    label.font(UIFont.systemFontOfSize(14F));

	    // Measures the message at the alert width with unbounded height; the result only feeds the
	    // total height below, while the label's own height comes from the constraints between the
	    // title and the bottom strip.
	    CGSize size = label.sizeThatFits(CGSize.CGSizeMake(width, Float.MAX_VALUE));
	    
	    addSubView(label);
	    
	    _bindToLeft(label, 0.0);
	    _bindToRight(label, 0.0);
	    
	    UIView bottomEmpty = new UIView();
	    bottomEmpty.backgroundColor(TRANSPARENT_WHITE);
	    
	    _bindToLeft(bottomEmpty, 0.0);
	    _bindToRight(bottomEmpty, 0.0);
	    
	    bottomEmpty._heightConstraint(bottomEmpty, 12.0);
	    
	    addSubView(bottomEmpty);
	    
	    // These three constraints chain title bottom to message top, message bottom to bottom
	    // strip, and bottom strip to rule, so the message fills whatever space is left between
	    // them.
	    addConstraint(NSLayoutConstraint.constraintWithItem(label, NSLayoutAttribute.top, NSLayoutRelation.equal, titleLabel, NSLayoutAttribute.bottom, 1.0, 0.0));

	    addConstraint(NSLayoutConstraint.constraintWithItem(label, NSLayoutAttribute.bottom, NSLayoutRelation.equal, bottomEmpty, NSLayoutAttribute.top, 1.0, 0));
	    
	    addConstraint(NSLayoutConstraint.constraintWithItem(bottomEmpty, NSLayoutAttribute.bottom, NSLayoutRelation.equal, rule, NSLayoutAttribute.top, 1.0, 0));
	    
	    // A total that must match the parts, with the 0.5 rule not counted: a 60-point message
	    // with buttons gives 28 + 12 + 60 + 12 + 40 = 152 points.
	    height = 28 + 12 + size.height() + 12 + (showingButton ? 40 : 0);
	    
	    // When called off the main thread, it waits until done, so alertDialog exists before the
	    // constructor returns; show and dismissal both need it.
	    if (!com.obbebex.foundation.Thread.currentThread().isMainThread()) {
	        performSelector_onMainThread_with_waitUntilDone(selector("initOnMainThread"), null, true);
	    } else {
	        initOnMainThread();
	    }
	}
	
	
	/**
	 * Holds the screenshot from initOnMainThread until prepareBackgroundImage has blurred and
	 * cropped it, then it is released.
	 */
	Bitmap backgroundBitmap;

	@Override
	public void initOnMainThread() {
		// The screenshot is taken before the dialog exists, so it captures the screen that the
		// alert will cover.
		backgroundBitmap = BitmapUtils.screenshot();

		alertDialog = new Dialog(AndroidContext.activity(), R.style.transparent_dialog_borderless) {
			@Override
			public void onAttachedToWindow() {
				// Blurring runs off the main thread after the dialog's first layout, posted from
				// the attach, when the widget has a size and a screen position to crop with.
				widget.post(new Runnable() {
					public void run() {
						UIAlertView2.this.performSelectorInBackground(NSObject.selector("prepareBackgroundImage"));
					}
				});
			}
		};
        // Not cancelable, so back presses and outside touches do nothing and only a button closes
        // the alert.
        alertDialog.setCancelable(false);
        
        alertDialog.setContentView(this.widget);

	}

	
	@Override
	protected void prepareBackgroundImage() {
		// blurs the screenshot and takes the part of it that lies behind the alert
		backgroundBitmap = BitmapUtils.blurBitmap(backgroundBitmap);
		// Crops using the widget's on-screen position and pixel size. This assumes the blurred
		// bitmap keeps the screenshot's pixel dimensions, and createBitmap throws
		// IllegalArgumentException if the rectangle extends past its edges.
		View view = widget;

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int width = view.getWidth();
		int height = view.getHeight();
		Bitmap retBitmap = Bitmap.createBitmap(backgroundBitmap, x, y, width, height);

		UIImage blurredImage = UIImage.fromDrawable(new BitmapDrawable(AndroidContext.activity().getResources(), retBitmap));
		// The image is set on the main thread without waiting, because this method runs in the
		// background.
		imageView.performSelector_onMainThread_with_waitUntilDone(selector("image(_:)"), blurredImage, false);
		backgroundBitmap = null;
	}

	/**
	 * Adds the button as a subview and to buttons, which fixes the index reported for it.
	 */
	private void addButton(UIButton button) {
		addSubView(button);
		buttons.add(button);
	}


	@Override
	public void show() {
        // Dialog.show must run on the UI thread, so calls from other threads are posted there.
        if (com.obbebex.foundation.Thread.currentThread().isMainThread()) {
        	alertDialog.show();
        }
        else {
        	UIKit.onUIThread(new Runnable() {
				@Override
				public void run() {
					alertDialog.show();
				}
			});
		}
	}

}
