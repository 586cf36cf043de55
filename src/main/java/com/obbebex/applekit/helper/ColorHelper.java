package com.obbebex.applekit.helper;

import com.obbebex.applekit.model.Model;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.UIColor;

import org.xmlpull.v1.XmlPullParser;

public class ColorHelper {

	/**
	 * The colour goes into the field named by the "key" attribute. The colorSpace checks come
	 * before the system colour check, and other colour forms leave the field untouched. A custom
	 * colour space with a white attribute is read as grey.
	 */
	public static void read(XmlPullParser parser, Model rv) {
		
		String colorSpace = parser.getAttributeValue(null, "colorSpace");
		String cocoaTouchSystemColor = parser.getAttributeValue(null, "cocoaTouchSystemColor");
		String key = parser.getAttributeValue(null, "key");
		
		if ("calibratedRGB".equals(colorSpace) || "custom".equals(colorSpace) && parser.getAttributeValue(null, "white") == null) {
			double red = readColorComponent(parser, "red");
			double green = readColorComponent(parser, "green");
			double blue = readColorComponent(parser, "blue");
			double alpha = readColorComponent(parser, "alpha");
			
			UIColor color = new UIColor(red, green, blue, alpha);
			ReflectionHelper.setValue(rv, key, color);
		} else if ("calibratedWhite".equals(colorSpace) || "custom".equals(colorSpace)) {
			
			double alpha = readColorComponent(parser, "alpha");
			double white = readColorComponent(parser, "white");
			
			UIColor color = new UIColor(white, white, white, alpha);
			ReflectionHelper.setValue(rv, key, color);
			
		} else if ("darkTextColor".equals(cocoaTouchSystemColor)) {
			
			UIColor color = new UIColor(0.0, 0.0, 0.0, 1.0);
			ReflectionHelper.setValue(rv, key, color);
			
		}
		
	}

	/**
	 * The attribute must be present and numeric. Double.parseDouble throws on null or bad text.
	 */
	private static double readColorComponent(XmlPullParser parser, String key) {
		String value = parser.getAttributeValue(null, key);
		return Double.parseDouble(value);
	}
	
}
