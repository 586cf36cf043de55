/*
 * Reads a <label> element into a model and builds a UILabel from it. The reader handles
 * <constraints> children itself and passes every other child to AttributeHelper.readAttribute.
 * createView sets the text colour and alignment only when they were read, always sets the text and
 * font, and then attaches constraints.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSTextAlignment;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIFont;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LabelModel extends ViewModel {

	protected UIColor textColor;
	protected String text;
	protected String textAlignment;
	protected String lineBreakMode;
	protected boolean adjustsFontSizeToFit;
	protected String baselineAdjustment;
	protected UIFont font;
	
	
	protected int horizontalHuggingPriority;
	protected int verticalHuggingPriority;
	
	public static LabelModel readLabel(XmlPullParser parser) throws IOException, XmlPullParserException{

		parser.require(XmlPullParser.START_TAG, "", "label");

		LabelModel model = new LabelModel();

		AttributeHelper.readProperties(parser, model);
		
		while (true) {
			parser.next();
			
			// This check comes before the start-tag branch, so the closing </label> ends the loop.
			if (parser.getEventType()==XmlPullParser.END_TAG && "label".equals(parser.getName())) break;
			
			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("constraints".equals(parser.getName())) {
					readConstraints(parser, model);
				} else {
					AttributeHelper.readAttribute(parser, model);
				}
			}
		}

		return model;
	}

	@Override
	public UIView createView(UIModuleProvider provider) {
		UILabel label = (UILabel) newInstance(UILabel.class, provider);

		if (this.textColor!=null) {
			label.textColor(this.textColor);
		}

		// Text and font are passed even when null. Colour and alignment calls are skipped when
		// unset, which leaves the label's own values in place.
		label.text(this.text);
		label.font(this.font);

		if (textAlignment!=null) {
			// textAlignment must name an NSTextAlignment value.
			label.textAlignment(NSTextAlignment.valueOf(this.textAlignment));
		}

		copyConstraints(provider, label);
		
		return label;
	}
}
