/*
 * Locates files in the app's assets and opens them, preferring a variant tagged with the screen
 * scale. The find overloads try the file directly under a folder, then walk that folder's listing
 * depth-first. Every attempt goes through open, which tries FileName's scale-suffixed name before
 * the plain one. findImageSet reads a Contents.json catalogue to choose an image for the current
 * scale, and its Activity overload loads numbered image sets into Drawables.
 */
package com.obbebex.applekit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import com.obbebex.foundation.Data;
import com.obbebex.foundation.JSONSerialization;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.uikit.UIScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetHelper {

	public static InputStream find(Context context, String name) {
		return find(context, "", name);
	}
	
	public static InputStream find(Context context, String scope, String name) {
		FileName fileName = new FileName(name);
		return find(context, scope, fileName);
	}
	
	/**
	 * Returns the first stream that opens, in listing order, or null when nothing matches or a
	 * listing throws. An empty scope means the asset root, so no leading slash is added there.
	 */
	public static InputStream find(Context context, String scope, FileName fileName) {
		AssetManager assetManager = context.getAssets();
		
		InputStream inputStream = null;
		if ("".equals(scope)) {
			inputStream = open(assetManager, fileName);
		} else {
			inputStream = open(assetManager, scope + "/", fileName);
		}
		if (inputStream != null) {
			return inputStream;
		} else {
			// Not found at this level: search the sub-folders recursively
			try {
				// Every listed entry is recursed into as if it were a folder; a branch ends where
				// its listing has no entries.
				String[] files = assetManager.list(scope);
				for (String file : files) {
					if ("".equals(scope)) {
						inputStream = find(context, file, fileName);
					} else {
						inputStream = find(context, scope + "/" + file, fileName);
					}
					if (inputStream != null) {
						return inputStream;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * scope must already end with a slash; null means neither name could be opened.
	 */
	private static InputStream open(AssetManager assetManager, String scope, FileName fileName) {
		try {
			return assetManager.open(scope + fileName.getBestName());
		} catch (IOException e) {
			try {
				return assetManager.open(scope + fileName.getDefaultName());
			} catch (IOException e1) {
			}
		}
		
		return null;
	}
	
	private static InputStream open(AssetManager assetManager, FileName name) {
		try {
			return assetManager.open(name.getBestName());
		} catch (IOException e) {
			try {
				return assetManager.open(name.getDefaultName());
			} catch (IOException e1) {
			}
		}
		
		return null;
	}

	public static class FileName {

		String name;
		String extension;
		
		public FileName(String file) {
			// Splits at the first dot, so "icon.9.png" gives name "icon" and extension "9.png";
			// with no dot the extension stays null.
			int extIndex = file.indexOf(".");
			if (extIndex == -1) {
				this.name = file;
			} else {
				this.name = file.substring(0, extIndex);
				this.extension = file.substring(extIndex + 1);
			}
		}
		
		public String getDefaultName() {
			if (extension == null) {
				return name;
			} else {
				return name + "." + extension;
			}
		}
		
		// Name with the screen scale suffix, e.g. "icon@2x.png"
		public String getBestName() {
			if (extension == null) {
				return name + "@" + Math.round(UIScreen.mainScreen().scale) + "x";
			} else {
				return name + "@" + Math.round(UIScreen.mainScreen().scale) + "x." + extension;
			}
		}
		
	}

	public static Drawable[] findImageSet(Activity activity, String name) {
		List<Drawable> images = new ArrayList<Drawable>();
		
		AssetManager assetManager = activity.getAssets();
		int idx = 0;
		InputStream is = null;
		// Paths follow name/name-idx.imageset, e.g. "spin/spin-0.imageset". Indices 0 and 1 are
		// always tried, then the loop stops at the first later index that fails to open, so a set
		// may start at 1.
		do {
			is = findImageSet(assetManager, name + "/" + name + "-" + idx + ".imageset");
			if (is != null) {
				Drawable drawable = Drawable.createFromStream(is, name + "-" + idx);
				images.add(drawable);
			}
			idx ++;
		} while (idx == 1 || is != null);
		
		Drawable[] rv = new Drawable[images.size()];
		System.arraycopy(images.toArray(), 0, rv, 0, images.size());
		
		return rv;
	}
	
	@SuppressWarnings("unchecked")
	public static InputStream findImageSet(AssetManager assetManager, String name) {
		
		InputStream is = open(assetManager, new FileName(name + "/Contents.json"));
		if (is != null) {
			byte[] buffer = Data.readInputStream(is);
			Data json = Data.bytes(buffer, buffer.length);
			NSDictionary contents = (NSDictionary) JSONSerialization.jsonObject_with_options(json, JSONSerialization.ReadingOptions.mutableContainers);
			
			NSArray images = (NSArray) contents.object_forKey("images");
			
			String currentScale = Math.round(UIScreen.mainScreen().scale) + "x";
			
			// Prefer the image for the current scale, otherwise fall back to the first one
			String fileName = null;
			// When no entry matches the scale, the first non-null filename seen is kept.
			for (int i = 0; i < images.count(); i++) {
				
				NSDictionary dict = (NSDictionary) images.objectAtIndex(i);
				String scale = (String) dict.object_forKey("scale");
				String filename = (String) dict.object_forKey("filename");
				if (scale.equals(currentScale) && filename != null) {
					fileName = filename;
					break;
				} else if (fileName == null) {
					fileName = filename;
				}
			}
			
			if (fileName != null) {
				// Opened through FileName again, so an @Nx variant of the chosen file is tried
				// before the named file itself.
				return open(assetManager, new FileName(name + "/" + fileName));
			}
		}
		
		return null;
	}
	

}
