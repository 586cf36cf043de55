/*
 * Reads an <activityIndicatorView> element into a model and turns it into a
 * UIActivityIndicatorView. The reader takes the start tag's properties first, then walks the child
 * elements up to the matching end tag. It sends <constraints> to readConstraints and every other
 * child to AttributeHelper.readAttribute. createView builds the view through newInstance, so a
 * customClass applies, then attaches constraints, sets the style and starts the animation when
 * animating was read as true.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIActivityIndicatorViewStyle;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityIndicatorViewModel extends ViewModel {
	protected String style;
	protected boolean animating;
	protected boolean hidesWhenStopped;

	protected int horizontalHuggingPriority;
	protected int verticalHuggingPriority;
	
	public static ActivityIndicatorViewModel readIndicatorView(XmlPullParser parser) throws IOException, XmlPullParserException{

		parser.require(XmlPullParser.START_TAG, "", "activityIndicatorView");

		ActivityIndicatorViewModel model = new ActivityIndicatorViewModel();

		AttributeHelper.readProperties(parser, model);
		
		while (true) {
			parser.next();
			
			// The end-tag test runs first, so the closing </activityIndicatorView> stops the loop
			// instead of being treated as a child.
			if (parser.getEventType()==XmlPullParser.END_TAG && "activityIndicatorView".equals(parser.getName())) break;
			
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

		UIActivityIndicatorView view = (UIActivityIndicatorView) newInstance(UIActivityIndicatorView.class, provider);

		copyConstraints(provider, view);

		view.setStyle(UIActivityIndicatorViewStyle.valueOf(style));

		if (animating) view.startAnimating();

		return view;
	}





}
