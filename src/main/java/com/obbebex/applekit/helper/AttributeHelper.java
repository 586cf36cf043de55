/*
 * Copies storyboard XML attributes and child elements onto model objects through reflection.
 * readProperties walks the current element's attributes and routes known names to string, boolean,
 * int or double setters. readAttribute hands child elements such as colour, font, rect and frame
 * to the matching helper class. readAttributes fills each instance field of the object's class
 * from the attribute of the same name. In all three, the XML name is used directly as the target
 * field name.
 */
package com.obbebex.applekit.helper;

import com.obbebex.applekit.model.Model;
import com.obbebex.foundation.helper.ReflectionHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttributeHelper {

	/**
	 * Only the attribute names tested below are copied; any other attribute is ignored. The target
	 * field has the same name as the attribute, and the raw attribute text is passed to
	 * ReflectionHelper for conversion.
	 */
	public static void readProperties(XmlPullParser parser, Object object) {
		
		for (int i = 0; i < parser.getAttributeCount(); i ++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			
			// Identifiers and other text-valued attributes are copied as strings without change.
			if ("id".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("storyboardIdentifier".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("text".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("hidden".equals(name)) {
				
				// Flag attributes go through the boolean setter; how text such as "YES" becomes a
				// boolean is decided by ReflectionHelper.
				ReflectionHelper.setBooleanValue(object, name, value);
				
			} else if ("editable".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);
				
			} else if ("title".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("property".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("destination".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("type".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("keyPath".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("value".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("key".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("customClass".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("contentMode".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("contentHorizontalAlignment".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);
				
			} else if ("contentVerticalAlignment".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("buttonType".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("lineBreakMode".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("textAlignment".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("baselineAdjustment".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("opaque".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("misplaced".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("ambiguous".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("clipsSubviews".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("userInteractionEnabled".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("translatesAutoresizingMaskIntoConstraints".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("adjustsFontSizeToFit".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("minimumFontSize".equals(name)) {
				
				// The only attribute converted with the double setter.
				ReflectionHelper.setDoubleValue(object, name, value);

			} else if ("borderStyle".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("style".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("horizontalHuggingPriority".equals(name)) {
				
				// Hugging priorities, selectedSegmentIndex and width are converted with the
				// integer setter.
				ReflectionHelper.setIntValue(object, name, value);

			} else if ("verticalHuggingPriority".equals(name)) {
				
				ReflectionHelper.setIntValue(object, name, value);

			} else if ("image".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("reuseIdentifier".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("userLabel".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("placeholder".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("navigationBarHidden".equals(name)) {
				
				ReflectionHelper.setBooleanValue(object, name, value);

			} else if ("selectedSegmentIndex".equals(name)) {
				
				ReflectionHelper.setIntValue(object, name, value);

			} else if ("segmentControlStyle".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("systemItem".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			} else if ("width".equals(name)) {
				
				ReflectionHelper.setIntValue(object, name, value);

			} else if ("backgroundImage".equals(name)) {
				
				ReflectionHelper.setStringValue(object, name, value);

			}
		}
		
	}
	
	/**
	 * Dispatches on the current element name, so the parser must sit on that element's start tag;
	 * unknown element names do nothing.
	 */
	public static void readAttribute(XmlPullParser parser, Model rv) throws IOException, XmlPullParserException {

		if ("color".equals(parser.getName())) {
			
			ColorHelper.read(parser, rv);
			
		} else if ("fontDescription".equals(parser.getName())) {
			
			FontHelper.read(parser, rv);
			
		} else if ("rect".equals(parser.getName())) {
			
			RectHelper.read(parser, rv);

		} else if ("frame".equals(parser.getName())) {
			
			FrameHelper.read(parser, rv);

		} else if ("textInputTraits".equals(parser.getName())) {
			
			TextInputHelper.read(parser, rv);
			
		} else if ("string".equals(parser.getName())) {
			
			// For a string element, the key attribute names the target field and the element's
			// text becomes its value.
			String key = parser.getAttributeValue(null, "key");
			// Advances exactly one event to reach the text inside the element, and leaves the
			// parser there rather than on the end tag.
			parser.next();
			String value = parser.getText();

			ReflectionHelper.setStringValue(rv, key, value);
			
		}
		
	}

	/**
	 * Iterates only the fields declared by the object's own class, not inherited ones, and skips
	 * static fields; each field receives the attribute whose name matches it, as a string.
	 */
	public static void readAttributes(XmlPullParser parser, Object object) {
		
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers)) {
				continue;
			}
			
			String key = field.getName();
			// getAttributeValue returns null when the attribute is absent, so fields with no
			// matching attribute are still passed to the setter, with a null value.
			String value = parser.getAttributeValue(null, key);
			ReflectionHelper.setStringValue(object, key, value);
		}
		
	}
	
}
