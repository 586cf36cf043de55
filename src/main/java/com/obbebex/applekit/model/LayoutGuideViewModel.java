/*
 * Builds a UILayoutGuideView through the shared newInstance path and attaches the model's
 * constraints, with no other properties applied.
 */
package com.obbebex.applekit.model;

import com.obbebex.uikit.UILayoutGuideView;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;

public class LayoutGuideViewModel extends ViewModel {

	@Override
	public UIView createView(UIModuleProvider provider) {

		UIView view = (UIView) newInstance(UILayoutGuideView.class, provider);
		copyConstraints(provider, view);
		return view;
	}





}
