/*
 * Shows a news document in a web view. viewDidLoad registers for the news-link success and failure
 * notifications, starts the spinner and asks the API for the link on a background thread. On
 * success the link is loaded through a document viewer, and the spinner stops when the page
 * finishes loading or when the request fails, which also shows an error alert. The observers are
 * removed in viewWillUnload.
 */
package com.belvidex;

import android.net.Uri;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.URL;
import com.obbebex.foundation.URLRequest;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIViewController;
import com.obbebex.uikit.UIWebView;
import com.obbebex.uikit.UIWebViewDelegate;

public class NewsViewController extends UIViewController implements UIWebViewDelegate {
	UIWebView webView;
	
	UIActivityIndicatorView indicatorView;
	
	DriverApi driverApi;
	
	Tracker mTracker;
	
	@Override
	public void viewDidLoad() {
		title("News");
		Tracker defaultTracker;
		defaultTracker = AppDelegate.instance().getDefaultTracker();
		defaultTracker.setScreenName("NewsLetter");
		defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		driverApi = DriverApiImpl.Companion.instance();
		
		NotificationCenter.Default().addObserver(this, selector("handleApiSuccess(_:)"), DriverApi.Companion.getGET_NEWS_LINK_SUCCESS());
		NotificationCenter.Default().addObserver(this, selector("handleApiFailed(_:)"), DriverApi.Companion.getGET_NEWS_LINK_FAILED());
		// Fetching runs in the background; the result comes back only through the two
		// notifications registered above.
		performSelectorInBackground(selector("fetchNewsLink"));
		
		// Keeps spinning until webViewDidFinishLoad or handleApiFailed stops it.
		indicatorView.startAnimating();
		
		mTracker = AppDelegate.instance().getDefaultTracker();
		
		mTracker.setScreenName("News");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void viewWillUnload() {
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getGET_NEWS_LINK_SUCCESS(), this);
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getGET_NEWS_LINK_FAILED(), this);
	}
	
	void fetchNewsLink() {
		driverApi.fetchNewsLink();
	}
	
	void handleApiSuccess(Notification notification) {
		// The returned "Url" is encoded and appended to the embedded document viewer address, so
		// the web view can render the document.
		NSDictionary resp = (NSDictionary)notification.object();
		String docUrl = (String)resp.object_forKey("Url");
		// Uri.encode percent-encodes the document address so its own query characters do not mix
		// with the outer query; for example "a?b=1" becomes "a%3Fb%3D1".
		loadWebviewWithUrl("https://docs.google.com/gview?embedded=true&chrome=false&url="+Uri.encode(docUrl));
	}
	
	private void loadWebviewWithUrl(String url) {
		URLRequest request = URLRequest.requestWithURL(URL.init_string(url));
		webView.loadRequest(request);
	}
	
	/**
	 * Stops the spinner and shows the error's userInfo "title" and "message" in an alert.
	 */
	void handleApiFailed(Notification notification) {
		indicatorView.stopAnimating();
		
		NSError err = (NSError)notification.object();
		NSDictionary errDic = err.userInfo();
		UIAlertView alertView = new UIAlertView((String)errDic.object_forKey("title"), (String)errDic.object_forKey("message"), null, "OK", null);
		alertView.show();
	}

	/**
	 * Web view callback after a page finishes loading; it ends the spinner started in viewDidLoad.
	 */
	public void webViewDidFinishLoad(UIWebView webView) {
		indicatorView.stopAnimating();
	}

}
