/*
 * Reads a frame element into a CGRect and stores it in the model's "frame" field, but only when
 * the element's key is "frameInset".
 */
package com.obbebex.applekit.helper;

import com.obbebex.applekit.model.Model;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UIKitConstants;

import org.xmlpull.v1.XmlPullParser;

public class FrameHelper {

	public static void read(XmlPullParser parser, Model rv) {
		
		String key = parser.getAttributeValue(null, "key");
		
		
		Double width = Double.parseDouble(parser.getAttributeValue(null, "width"));
		Double height = Double.parseDouble(parser.getAttributeValue(null, "height"));
		
		// minX and minY default to 0 when absent, so width 320 and height 44 alone give (0, 0,
		// 320, 44); width and height are required.
		Double minX = 0.0;
		if (parser.getAttributeValue(null, "minX") != null) {
			minX = Double.parseDouble(parser.getAttributeValue(null, "minX"));
		}
		Double minY = 0.0;
		if (parser.getAttributeValue(null, "minY") != null) {
			minY = Double.parseDouble(parser.getAttributeValue(null, "minY"));
		}
		CGRect rect = UIKitConstants.CGRectMake(minX, minY, width, height);
		
		if ("frameInset".equals(key)) {
			ReflectionHelper.setValue(rv, "frame", rect);
		}
		
	}

}
