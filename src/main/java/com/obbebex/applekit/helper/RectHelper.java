/*
 * Reads a rect element's x, y, width and height, all required, into a CGRect and stores it in the
 * model field named by the element's key attribute.
 */
package com.obbebex.applekit.helper;

import com.obbebex.applekit.model.Model;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UIKitConstants;

import org.xmlpull.v1.XmlPullParser;

public class RectHelper {

	public static void read(XmlPullParser parser, Model rv) {
		
		String key = parser.getAttributeValue(null, "key");
		
		double x = Double.parseDouble(parser.getAttributeValue(null, "x"));
		double y = Double.parseDouble(parser.getAttributeValue(null, "y"));
		double width = Double.parseDouble(parser.getAttributeValue(null, "width"));
		double height = Double.parseDouble(parser.getAttributeValue(null, "height"));

		// Unlike frames, the origin has no default: x and y are used as given.
		CGRect rect = UIKitConstants.CGRectMake(x, y, width, height);
		ReflectionHelper.setValue(rv, key, rect);
		
	}

}
