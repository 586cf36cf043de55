/*
 * Reads a <button> element into a model and builds a UIButton from it. The reader routes
 * <constraints>, <connections> and <state> children to their own readers and hands everything else
 * to AttributeHelper.readAttribute. createView attaches the segues and actions that addSegue and
 * addAction collect, with the module provider as their target.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIControlContentHorizontalAlignment;
import com.obbebex.uikit.UIControlState;
import com.obbebex.uikit.UIFont;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ButtonModel extends ViewModel implements Navigable {
	protected UIFont font;
	protected String buttonType;
	protected String lineBreakMode;
	
	/**
	 * Segues are keyed by id, so a second segue with the same id replaces the first; the action
	 * list keeps order and duplicates.
	 */
	protected HashMap<String, SegueModel> segues = new HashMap<String, SegueModel>();
	protected ArrayList<ActionModel> actions = new ArrayList<ActionModel>();
	
	public static ButtonModel readButton(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, "", "button");
		
		ButtonModel model = new ButtonModel();

		AttributeHelper.readProperties(parser, model);

		while (true) {
			parser.next();

			if (parser.getEventType()==XmlPullParser.END_TAG && "button".equals(parser.getName())) break;

			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("constraints".equals(parser.getName())) {
					readConstraints(parser, model);
				} 
				else if ("connections".equals(parser.getName())) {
					NavigationControllerModel.readConnections(parser, model);
				}
				else if ("state".equals(parser.getName())) {
					// Each state is stored under its key, but createView reads only the one keyed
					// by the name of UIControlState.normal. A state keyed highlighted, for
					// example, is kept but never applied.
					StateModel state = StateModel.readState(parser);
					model.setControlState(state.key, state);
				}
				else {
					AttributeHelper.readAttribute(parser, model);
				}
			}
		}

		return model;
	}

	@Override
	public UIView createView(UIModuleProvider provider) {
		UIButton button = (UIButton) newInstance(UIButton.class, provider);

		if (font!=null) {
			button.font(font);
		}

		StateModel state = controlStates.get(UIControlState.normal.name());
		if (state!=null) {
			button.customizeButton(state.getAttributes());
		}
		
		// contentHorizontalAlignment is an inherited string and must name a
		// UIControlContentHorizontalAlignment value when it is set.
		if (this.contentHorizontalAlignment!=null) {
			button.contentHorizontalAlignment(UIControlContentHorizontalAlignment.valueOf(this.contentHorizontalAlignment));
		}
		
		SegueModel.copy(segues, button, provider);
		ActionModel.copy(actions, button, provider);

		copyConstraints(provider, button);
		return button;
	}

	public void addSegue(SegueModel segue) {
		
		this.segues.put(segue.getId(), segue);	
	}

	public void addAction(ActionModel action) {
		
		this.actions.add(action);	
	}
}
