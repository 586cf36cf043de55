/*
 * Parses an <action> element into a model and later registers a list of such models as
 * target-action pairs on a control. readAction expects the parser on the <action> start tag. copy
 * runs when the control is built and makes the module provider the target of every selector.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;
import com.obbebex.uikit.NSActionProtocol;
import com.obbebex.uikit.UIControlEvents;
import com.obbebex.uikit.UIModuleProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionModel {
	protected String id;
	protected String selector;
	protected String destination;
	protected String eventType;
	
	
	public static ActionModel readAction(XmlPullParser parser) throws IOException, XmlPullParserException{

		parser.require(XmlPullParser.START_TAG, "", "action");

		ActionModel model = new ActionModel();

		AttributeHelper.readAttributes(parser, model);

		// Skips any content of the element; the loop stops on the first end tag named action.
		do {
			parser.next();
		} while (!(parser.getEventType()==XmlPullParser.END_TAG && "action".equals(parser.getName())));

		return model;
	}



	public static void copy(ArrayList<ActionModel> actions, NSActionProtocol button, UIModuleProvider provider) {

		for (ActionModel action : actions) {
			
			// The provider is cast to NSObject, so it must be one, and eventType must name a
			// UIControlEvents value.
			button.addTarget_action_for((NSObject) provider, new Selector(action.selector), UIControlEvents.valueOf(action.eventType));
		}

	}

	public void setEventType(String eventType) {
		
		this.eventType = eventType;
	}
}
