/*
 * Callbacks the application forwards: the launch result with options keyed by
 * UIApplicationLaunchOptionsKey, plus foreground and background transitions.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSObjectProtocol;

public interface UIApplicationDelegate extends NSObjectProtocol{

	public boolean application_didFinishLaunchingWithOptions(
			@SuppressWarnings("unused") UIApplication app,
			@SuppressWarnings("unused") NSDictionary<UIApplicationLaunchOptionsKey, Object> launchOptions);

	void applicationWillEnterForeground(UIApplication app);

	void applicationDidEnterBackground(UIApplication app);
}
