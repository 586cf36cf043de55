/*
 * Applies textInputTraits attributes to text-field models only; any other model is left unchanged.
 */
package com.obbebex.applekit.helper;

import com.obbebex.applekit.model.Model;
import com.obbebex.applekit.model.TextFieldModel;

import org.xmlpull.v1.XmlPullParser;

public class TextInputHelper {

	public static void read(XmlPullParser parser, Model model) {
		
		if (model instanceof TextFieldModel) {
			
			TextFieldModel rv = (TextFieldModel) model;
			
			String keyboardType = parser.getAttributeValue(null, "keyboardType");
			
			String _secureTextEntry = parser.getAttributeValue(null, "secureTextEntry");
			// Only the exact text "YES" enables secure entry; an absent attribute or any other
			// value gives false.
			boolean secureTextEntry = "YES".equals(_secureTextEntry);
			
			rv.setKeyboardType(keyboardType);
			rv.setSecureTextEntry(secureTextEntry);
		}
		
	}

}
