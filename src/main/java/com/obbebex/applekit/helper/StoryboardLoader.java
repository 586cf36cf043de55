/*
 * Parses a storyboard XML asset into a UIStoryboard. load opens the named asset and starts a pull
 * parser. Nested readers then descend through document, scenes, scene and objects, each looping
 * over parser events until its own end tag and handing matching child start tags to the next
 * level. Controller elements found under objects are turned into models by their model classes and
 * added to the storyboard.
 */
package com.obbebex.applekit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.obbebex.applekit.model.NavigationControllerModel;
import com.obbebex.applekit.model.TabBarControllerModel;
import com.obbebex.applekit.model.ViewControllerModel;
import com.obbebex.uikit.UIStoryboard;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StoryboardLoader {

	/**
	 * Returns null if opening or parsing throws an IO or XML exception, discarding the partly
	 * filled storyboard; other runtime exceptions propagate to the caller.
	 */
	public static UIStoryboard load(Activity activity, String name) {
		UIStoryboard rv = new UIStoryboard(activity);
		
		try {
			StoryboardLoader.parse(rv, name);
			return rv;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

	private static void parse(UIStoryboard rv, String name) throws IOException, XmlPullParserException {
		
		Context context = rv.getContext();
		AssetManager assetManager = context.getAssets();
		// The name is an exact asset path; unlike AssetHelper.find, no folders are searched and no
		// scale variant is tried.
		InputStream is = assetManager.open(name);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, null);
		// Moves to the root element's start tag, which readDocument requires to be named document.
		parser.nextTag();
		
		readDocument(rv, parser);
		
	}

	private static void readDocument(UIStoryboard rv, XmlPullParser parser) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, "", "document");
		rv.setInitialViewControllerId(parser.getAttributeValue(null, "initialViewController"));
		
		while (true) {
			parser.next();
			// Each reader stops at the first end tag bearing its own element name. Unrecognised
			// elements are not skipped as a whole, so their child tags are examined too, and a
			// scenes element at any depth is read.
			if (parser.getEventType() == XmlPullParser.END_TAG && "document".equals(parser.getName())) {
				break;
			}
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			if ("scenes".equals(parser.getName())) {
				readScenes(rv, parser);
			}
		}
		
	}

	private static void readScenes(UIStoryboard rv, XmlPullParser parser) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, "", "scenes");
		
		while (true) {
			parser.next();
			if (parser.getEventType() == XmlPullParser.END_TAG && "scenes".equals(parser.getName())) {
				break;
			}
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			if ("scene".equals(parser.getName())) {
				readScene(rv, parser);
			}
		}
		
	}

	private static void readScene(UIStoryboard rv, XmlPullParser parser) throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, "", "scene");
		
		while (true) {
			parser.next();
			if (parser.getEventType() == XmlPullParser.END_TAG && "scene".equals(parser.getName())) {
				break;
			}
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			if ("objects".equals(parser.getName())) {
				readObjects(rv, parser);
			}
		}
		
	}

	private static void readObjects(UIStoryboard rv, XmlPullParser parser) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, "", "objects");
		
		while (true) {
			parser.next();
			if (parser.getEventType() == XmlPullParser.END_TAG && "objects".equals(parser.getName())) {
				break;
			}
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			// All three controller kinds go to the same addViewController call; other elements
			// under objects are passed over.
			if ("viewController".equals(parser.getName())) {
				ViewControllerModel model = ViewControllerModel.readViewController(parser);
				rv.addViewController(model);
			} else if ("navigationController".equals(parser.getName())) {
				NavigationControllerModel model = NavigationControllerModel.readNavigationController(parser);
				rv.addViewController(model);
			} else if ("tabBarController".equals(parser.getName())) {
				TabBarControllerModel model = TabBarControllerModel.readTabBarController(parser);
				rv.addViewController(model);
			}
		}
		
	}
	
	
}
