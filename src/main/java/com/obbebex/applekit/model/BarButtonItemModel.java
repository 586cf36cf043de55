/*
 * Reads a <barButtonItem> element and turns it into a UIBarButtonItem. The item is built either as
 * a view through createView or, from NavigationItemModel, through newInstance with a view
 * controller as provider. Child <connections> go to the shared connection reader and other
 * children become attributes. The key attribute decides whether NavigationItemModel files the item
 * left or right.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.UIBarButtonItem;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BarButtonItemModel extends ButtonModel {
	protected String systemItem;
	protected String style;
	protected int width;
	protected String title;
	protected String image;
	protected String key;
	protected UIColor tintColor;
	
	/**
	 * Reads a <barButtonItem>. Actions read from its connections get touchUpInside as their event
	 * type, so the loop below overwrites whatever event the XML declared.
	 */
	public static BarButtonItemModel readBarButtonItem(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, "", "barButtonItem");
		
		BarButtonItemModel model = new BarButtonItemModel();

		AttributeHelper.readProperties(parser, model);

		while (true) {
			parser.next();

			if (parser.getEventType()==XmlPullParser.END_TAG && "barButtonItem".equals(parser.getName())) break;

			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("connections".equals(parser.getName())) {
					NavigationControllerModel.readConnections(parser, model);
					for (ActionModel action : model.actions) {
						action.setEventType("touchUpInside");
					}
				} else {
					AttributeHelper.readAttribute(parser, model);
				}
			}
		}

		return model;
	}

	public String getKey() {
		
		return key;
	}

	@Override
	public NSObject newInstance( Class clazz, UIModuleProvider provider) {

		// findCustomClass picks the class to build. The item is initialised with its image or,
		// failing that, its title. It is then passed to provider.wiring with this model's id
		// before its segues and actions are attached.
		Class customClazz = findCustomClass(clazz);
		UIBarButtonItem item = null;
		try {
			item = (UIBarButtonItem) customClazz.newInstance();
			if (image!=null) {
				item.initWithImage(image);
			} else if(title!=null) {
				item.initWithTitle(title);
			}
			
			provider.wiring(this.getId(), item);
			SegueModel.copy(this.segues, item, provider);
			ActionModel.copy(this.actions, item, provider);
			
			return item;
		} catch (Exception e) {
			// Any failure becomes an unchecked RuntimeException, including a ClassCastException
			// when the chosen class is not a UIBarButtonItem.
			throw new RuntimeException(e);
		}
	
	}

	@Override
	public UIView createView(UIModuleProvider provider) {
		// This goes through the overridden newInstance above, so the wiring, segues and actions
		// done there also happen for items built here.
		UIBarButtonItem item = (UIBarButtonItem) newInstance(UIBarButtonItem.class, provider);
		
		if (image!=null) {
			item.initWithImage(image);
		} else if(title!=null) {
			item.initWithTitle(title);
		} else if ("fixedSpace".equals(systemItem)) {
			item.addConstraint(NSLayoutConstraint.constraintWithItem(item, NSLayoutAttribute.width, NSLayoutRelation.equal, null, null, 1, width));
		}
		
		if (tintColor!=null) {
			item.setTintColor(tintColor);
		}
		
		SegueModel.copy(this.segues, item, provider);
		ActionModel.copy(this.actions, item, provider);
		
		copyConstraints(provider, item);
		
		return item;
	}
}
