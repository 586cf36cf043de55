/*
 * Reads an <imageView> element into a model and builds a UIImageView from it. The reader handles
 * <constraints> and <userDefinedRuntimeAttributes> children itself and sends every other child to
 * AttributeHelper.readAttribute. createView sets the content mode, attaches constraints and
 * applies the runtime attributes. When an image name was read, it leaves loading the image to an
 * operation on the default queue.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSOperationQueue;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewContentMode;
import com.obbebex.uikit.operation.LoadImageOperation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageViewModel extends ViewModel {

	protected int horizontalHuggingPriority;
	protected int verticalHuggingPriority;
	
	protected String image;
	
	public static ViewModel readImageView(XmlPullParser parser) throws IOException, XmlPullParserException{

		parser.require(XmlPullParser.START_TAG, "", "imageView");

		ImageViewModel model = new ImageViewModel();

		AttributeHelper.readProperties(parser, model);
		
		while (true) {
			parser.next();
			
			if (parser.getEventType()==XmlPullParser.END_TAG && "imageView".equals(parser.getName())) break;
			
			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("constraints".equals(parser.getName())) {
					readConstraints(parser, model);
				} else  if ("userDefinedRuntimeAttributes".equals(parser.getName())) {
					readUserDefinedRuntimeAttributes(parser, model);
				} else {
					AttributeHelper.readAttribute(parser, model);
				}
			}
		}

		return model;
	}

	@Override
	public UIView createView(UIModuleProvider provider) {
		UIImageView imageView = (UIImageView) newInstance(UIImageView.class, provider);
		// contentMode is inherited and goes straight to UIViewContentMode.valueOf, so it must hold
		// a value that this lookup accepts.
		imageView.setContentMode(UIViewContentMode.valueOf(contentMode));
		copyConstraints(provider, imageView);
		UserDefinedRuntimeAttributeModel.apply(this.userDefinedAttributes, imageView);
		
		if (image!=null) {
			// Loading is queued, not done here, and the operation gets both the view and the image
			// name.
			NSOperationQueue.defaultQueue().addOperation(new LoadImageOperation(imageView, image));
		}
		
		return imageView;
	}
}
