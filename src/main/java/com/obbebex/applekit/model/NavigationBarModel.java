/*
 * Reads a <navigationBar> element into a model whose colours NavigationControllerModel applies
 * when it builds its controller. The reader handles <userDefinedRuntimeAttributes> and
 * <textAttributes> children itself and sends every other child to AttributeHelper.readAttribute.
 * createView only applies the runtime attributes to a new UINavigationBar.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UINavigationBar;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavigationBarModel extends ViewModel  {
	protected String key;
	protected UIColor tintColor;
	protected UIColor textColor;
	protected UIColor barTintColor;
	
	public static NavigationBarModel readNavigationBar(XmlPullParser parser) throws IOException, XmlPullParserException{

		parser.require(XmlPullParser.START_TAG, "", "navigationBar");

		NavigationBarModel navigationBar = new NavigationBarModel();
		
		AttributeHelper.readProperties(parser, navigationBar);

		while (true) {
			parser.next();

			if (parser.getEventType()==XmlPullParser.END_TAG && "navigationBar".equals(parser.getName())) break;
			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("userDefinedRuntimeAttributes".equals(parser.getName())) {
					readUserDefinedRuntimeAttributes(parser, navigationBar);
				} else if ("textAttributes".equals(parser.getName())) {
					readTextAttributes(parser, navigationBar);
				} else {
					AttributeHelper.readAttribute(parser, navigationBar);
				}
			}
		}

		return navigationBar;
	}

	/**
	 * Each start tag inside <textAttributes> is read as an attribute of the model passed in, so
	 * the nesting is not kept.
	 */
	static void readTextAttributes(XmlPullParser parser, ViewModel model) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, "", "textAttributes");

		while (true) {
			parser.next();
			if (parser.getEventType()==XmlPullParser.END_TAG && "textAttributes".equals(parser.getName())) break;
			if (parser.getEventType()==XmlPullParser.START_TAG) {
				AttributeHelper.readAttribute(parser, model);
			}
		}
		
	}

	@Override
	public UIView createView(UIModuleProvider provider) {
		
		// The bar is built directly, not through newInstance, so customClass is not used and no
		// constraints are attached.
		UINavigationBar navigationBar = new UINavigationBar();
		
		
		UserDefinedRuntimeAttributeModel.apply(this.userDefinedAttributes, navigationBar);
		
		return navigationBar;
	}

	

}
