/*
 * Builds a system font from a fontDescription element and stores it in the model's "font" field;
 * any type other than plain, italic or bold system leaves the field unchanged.
 */
package com.obbebex.applekit.helper;

import com.obbebex.applekit.model.Model;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.UIFont;

import org.xmlpull.v1.XmlPullParser;

public class FontHelper {

	public static void read(XmlPullParser parser, Model rv) {
		
		String type = parser.getAttributeValue(null, "type");
		// pointSize is required even for unsupported types, since it is parsed before the type is
		// checked.
		float pointSize = Float.parseFloat(parser.getAttributeValue(null, "pointSize"));
		
		if ("system".equals(type)) {
			UIFont font = UIFont.systemFontOfSize(pointSize);
			ReflectionHelper.setValue(rv, "font", font);
		} else if ("italicSystem".equals(type)) {
			UIFont font = UIFont.italicSystemFontOfSize(pointSize);
			ReflectionHelper.setValue(rv, "font", font);
		} else if ("boldSystem".equals(type)) {
			UIFont font = UIFont.boldSystemFontOfSize(pointSize);
			ReflectionHelper.setValue(rv, "font", font);
		}
		
		
	}
	
}
