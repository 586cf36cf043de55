/*
 * A navigation-bar item made of an optional image and label, with a full-size button on top that
 * takes touches. It is configured either by the BackBarButton constructor or by calling
 * initWithImage or initWithTitle. Each of these creates button, and until one runs button is null,
 * so addTarget_action_for and triggeredSegue must come afterwards. Size is set through layout
 * constraints: the height is pinned with strong strength, and the width follows the image or the
 * label.
 */
package com.obbebex.uikit;

import com.obbebex.applekit.R;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.NSTextAlignment;
import com.obbebex.foundation.Selector;

import org.pybee.cassowary.Strength;

public class UIBarButtonItem extends UIView implements NSActionProtocol {
	UIButton button;
	UIImageView imageView;
	UILabel label;

	/**
	 * A back item: a 33 by 44 arrow, followed by the title label at x = 33; a null title shows
	 * "Back".
	 */
	public static class BackBarButton extends UIBarButtonItem {

		public BackBarButton(String title) {

			imageView = new UIImageView();
			imageView.frame(UIKitConstants.CGRectMake(0.0, 0.0, 33.0, 44.0));
			UIImage image = UIImage.fromDrawable(widget.getContext().getResources().getDrawable(R.drawable.back));
			imageView.image(image);
			addSubView(imageView);

			if (title == null) {
				title = "Back";
			}

			// Label
			label = new UILabel();
			label.text(title);
			label.font(UIFont.systemFontOfSize(16F));
			label.textColor(UIColor.white());
			CGSize size = label.sizeThatFits(CGSize.CGSizeMake(Float.MAX_VALUE, 44));
			label.frame(UIKitConstants.CGRectMake(33.0, 0.0, size.width(), 44.0));
			addSubView(label);

			button = new UIButton();
			addSubView(button);
			button.setVariableToValue(NSLayoutAttribute.height, 44.0, Strength.STRONG);
			// The button and the item are both as wide as the label plus the 33-point arrow, so a
			// label 40 points wide gives a 73-point item.
			addConstraint(NSLayoutConstraint.constraintWithItem(button, NSLayoutAttribute.width, NSLayoutRelation.equal, label, NSLayoutAttribute.width, 1.0, 33.0));

			this.setVariableToValue(
					NSLayoutAttribute.height, 44.0,
					Strength.STRONG);
			this.addConstraint(NSLayoutConstraint.constraintWithItem(this, NSLayoutAttribute.width, NSLayoutRelation.equal, label, NSLayoutAttribute.width, 1.0, 33.0));
		}

	}

	@Override
	public void addTarget_action_for(NSObject target, Selector action, UIControlEvents forControlEvents) {

		button.addTarget_action_for(target, action, forControlEvents);
		
	}

	@Override
	public void triggeredSegue(UIStoryboardSegue segue) {
		button.triggeredSegue(segue);
	}
	
	/**
	 * Either part may be missing, so each one is tinted only if it exists.
	 */
	public void setTintColor(UIColor color) {
		if (label != null) {
			label.textColor(color);
		}
		if (imageView != null) {
			imageView.tintColor(color);
		}
	}

	public String title() {
		if (label != null) {
			return label.text();
		} else {
			return null;
		}
	}

	public void title(String title) {
		if (label != null) {
			label.text(title);
		}
	}

	/**
	 * With a non-null name the item is a 22 by 33 image whose file loads in the background; with
	 * null it holds only the button, which then has no content to size it.
	 */
	public void initWithImage(String name) {
		if (name != null) {
			imageView = new UIImageView();
			
			imageView.frame(UIKitConstants.CGRectMake(0.0, 0.0, 22, 33));
			
			performSelector_inBackground_with(selector("loadImage(_:)"), new NSString(name, null));
			
			addSubView(imageView);
			
			this.setVariableToValue(
					NSLayoutAttribute.height, 33.0,
					Strength.STRONG);
			// A null second item with multiplier 1 leaves only the constant, fixing the width at
			// 22 points.
			this.addConstraint(NSLayoutConstraint.constraintWithItem(this, NSLayoutAttribute.width, NSLayoutRelation.equal, null, null, 1.0, 22.0));
			
		}
		addButton();
	}

	/**
	 * The button is added last and made the item's full height and width, so it covers the image
	 * or label and catches every touch.
	 */
	private void addButton() {
		button = new UIButton();
		addSubView(button);
		
		addConstraint(NSLayoutConstraint.constraintWithItem(button, NSLayoutAttribute.height, NSLayoutRelation.equal, this, NSLayoutAttribute.height, 1.0, 0.0));
		addConstraint(NSLayoutConstraint.constraintWithItem(button, NSLayoutAttribute.width, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1.0, 0.0));
		
	}
	
	@SuppressWarnings("unused")
	protected void loadImage(NSString name) {
		// Looked up off the main thread; a missing image leaves the view empty, and a found one is
		// set on the main thread.
		UIImage image = UIImage.imageNamed(name.toString());
		if (image != null) {
			imageView.performSelector_onMainThread_with_waitUntilDone(selector("image(_:)"), image, true);
		}
	}

	public void initWithTitle(String text) {
		label = new UILabel();
		label.text(text);
		label.font(UIFont.systemFontOfSize(16F));
		label.textColor(UIColor.white());
		label.textAlignment(NSTextAlignment.center);
		label.frame(UIKitConstants.CGRectMake(0.0, 0.0, 50.0, 44.0));
		addSubView(label);

		// Measures the text on one 44-point line with unbounded width.
		CGSize size = label.sizeThatFits(CGSize.CGSizeMake(Float.MAX_VALUE, 44));
		// Multiplier 0 makes the label width a constant of text width plus 10 points per side, so
		// text 30 points wide gives 50.
		addConstraint(NSLayoutConstraint.constraintWithItem(label, NSLayoutAttribute.width, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 0, size.width() + 10 + 10));

		// Button
		this.addConstraint(NSLayoutConstraint.constraintWithItem(this, NSLayoutAttribute.width, NSLayoutRelation.equal, label, NSLayoutAttribute.width, 1, 0.0));
		addButton();

		this.setVariableToValue(
				NSLayoutAttribute.height, 44,
				Strength.STRONG);

		// With multiplier 0 this constraint also fixes the item width at text width + 20, matching
		// the label width it was tied to above.
		this.addConstraint(NSLayoutConstraint.constraintWithItem(this, NSLayoutAttribute.width, NSLayoutRelation.equal, label, NSLayoutAttribute.width, 0, size.width() + 10 + 10));

	}



}
