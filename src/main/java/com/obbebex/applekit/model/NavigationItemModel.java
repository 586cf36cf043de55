/*
 * Reads a <navigationItem> element with its bar button items and builds a UINavigationItem for a
 * view controller. The reader takes only <barButtonItem> children, and addBarButton files each one
 * by its key. createNavigationItem builds the item through its UIViewController constructor, sets
 * the title and creates the right button with the controller as its module provider.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIBarButtonItem;
import com.obbebex.uikit.UINavigationItem;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavigationItemModel extends ViewModel {
	
	protected BarButtonItemModel leftButton;
	protected BarButtonItemModel rightButton;
	protected String title;
	
	public static NavigationItemModel readNavigationItem(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, "", "navigationItem");
		
		NavigationItemModel model = new NavigationItemModel();

		AttributeHelper.readProperties(parser, model);

		while (true) {
			parser.next();

			if (parser.getEventType()==XmlPullParser.END_TAG && "navigationItem".equals(parser.getName())) break;

			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("barButtonItem".equals(parser.getName())) {
					model.addBarButton(BarButtonItemModel.readBarButtonItem(parser));
				}
			}
		}

		return model;
	}

	public UINavigationItem createNavigationItem(UIViewController controller) {
		try {
			UINavigationItem navigationItem;
			
			navigationItem = UINavigationItem.class.getConstructor(UIViewController.class).newInstance(controller);
			
			if (this.title!=null) {
				navigationItem.setTitle(title);
			}
			if (rightButton!=null) {
				navigationItem.setRightBarButtonItem((UIBarButtonItem) rightButton.newInstance(UIBarButtonItem.class, controller));
			}
			
			return navigationItem;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}  

	}
	
	/**
	 * Keys other than leftBarButtonItem and rightBarButtonItem are dropped, and a later item with
	 * the same key replaces the earlier one.
	 */
	public void addBarButton(BarButtonItemModel barButtonItem) {
		if ("leftBarButtonItem".equals(barButtonItem.getKey())) {
			this.leftButton = barButtonItem;
		} else if ("rightBarButtonItem".equals(barButtonItem.getKey())) {
			this.rightButton = barButtonItem;
		}
	}

	public String getTitle() {
		
		return title;
	}

	public void setTitle(String title) {
		
		this.title = title;
	}
}
