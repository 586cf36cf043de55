/*
 * Base for view models that carry outlet connections. readConnections collects the <outlet>
 * children of a <connections> element. wiring later hands each outlet's property and destination,
 * together with the built view, to the module provider.
 */
package com.obbebex.applekit.model;

import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataViewModel extends ViewModel {
	HashMap<String, OutletModel> outlets = new HashMap<String, OutletModel>();

	static void readConnections(XmlPullParser parser, DataViewModel model) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, "", "connections");

		while (true) {
			parser.next();
			if (parser.getEventType()==XmlPullParser.END_TAG && "connections".equals(parser.getName())) break;

			// Children other than <outlet> are passed over without being read.
			if (parser.getEventType()==XmlPullParser.START_TAG) {
				if ("outlet".equals(parser.getName())) {
					model.addOutlet(OutletModel.readOutlet(parser));
				}
			}
		}
	}

	void wiring(UIModuleProvider provider, UIView view) {

		// The outlets sit in a HashMap, so they are wired in no fixed order, and outlets that
		// share an id collapse to the last one read.
		for (OutletModel outlet : this.outlets.values()) {
			provider.wiring(view, outlet.property, outlet.destination);
		}

	}

	private void addOutlet(OutletModel outlet) {

		this.outlets.put(outlet.getId(), outlet);
	}

	public HashMap<String, OutletModel> getOutlets() {
		
		return outlets;
	}
}
