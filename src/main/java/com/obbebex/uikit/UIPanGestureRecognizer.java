/*
 * Pan gesture recognizer that only passes its view and selector to the superclass.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.Selector;

public class UIPanGestureRecognizer extends UIGestureRecognizer {

	public UIPanGestureRecognizer(UIView view, Selector selector) {
		super(view, selector);
	}
}
