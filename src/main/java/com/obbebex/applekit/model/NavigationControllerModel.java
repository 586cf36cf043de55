/*
 * Reads a <navigationController> element and later builds the UINavigationController it describes.
 * The reader keeps only <connections> and a nested <navigationBar>; other children are skipped
 * without being read as attributes. initiateController creates the controller, marks whether it is
 * the app root and gives it the storyboard and segues. It then sizes and colours the bar from the
 * nested bar model.
 */
package com.obbebex.applekit.model;

import android.app.Activity;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.UINavigationController;
import com.obbebex.uikit.UIStoryboard;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavigationControllerModel extends ViewControllerModel  {
	protected boolean navigationBarHidden = false;
	protected boolean appRoot = false;
	protected NavigationBarModel navigationBar;
	
	public static NavigationControllerModel readNavigationController(XmlPullParser parser) throws IOException, XmlPullParserException{

		parser.require(XmlPullParser.START_TAG, "", "navigationController");

		NavigationControllerModel navigationController = new NavigationControllerModel();
		
		AttributeHelper.readProperties(parser, navigationController);

		while (true) {
			parser.next();

			if (parser.getEventType()==XmlPullParser.END_TAG && "navigationController".equals(parser.getName())) break;
			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("connections".equals(parser.getName())) {
					// This static readConnections comes from the superclass chain, and the button
					// models also call it through this class's name.
					readConnections(parser, navigationController);
				}
				else if ("navigationBar".equals(parser.getName())) {
					navigationController.setNavigationBar(NavigationBarModel.readNavigationBar(parser));
				}
			}
		}

		return navigationController;
	}

	@Override
	public UIViewController initiateController(Activity activity, UIStoryboard storyboard) {
		
		// The provider argument is null here. The cast throws ClassCastException if customClass
		// names something other than a UINavigationController.
		UINavigationController controller = (UINavigationController) newInstance(UINavigationController.class, null);
		controller.setRootController(this.appRoot);
		controller._storyboard = storyboard;
		SegueModel.copy(segues, controller);
		if (this.navigationBar!=null) {
			// A bar model gives a 44-point bar. Without one, the height is set to 0, which hides the
			// bar.
			ReflectionHelper.setValue(controller.navigationBar(), "barHeight", 44d);
			// barTintColor is passed even when the bar model left it null. The tint goes through
			// ReflectionHelper, and the text colour is written straight into the titleColor field.
			controller.navigationBar().barTintColor(this.navigationBar.barTintColor);
			if (this.navigationBar.tintColor!=null) {
				ReflectionHelper.setValue(controller.navigationBar(), "tintColor", this.navigationBar.tintColor);
			}
			if (this.navigationBar.textColor!=null) {
				controller.navigationBar().titleColor = this.navigationBar.textColor;
			}
			
		} else {
			ReflectionHelper.setValue(controller.navigationBar(), "barHeight", 0d);
		}
		return controller;
	}

	public void setNavigationBar(NavigationBarModel navigationBar) {
		
		this.navigationBar = navigationBar;
	}

	
}
