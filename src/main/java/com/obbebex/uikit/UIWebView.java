/*
 * Wraps an Android WebView with JavaScript enabled and file access disabled. It tracks whether the
 * last page has finished loading and, when a page finishes, tells the delegate through the
 * webViewDidFinishLoad(_:) selector if the delegate responds to it.
 */
package com.obbebex.uikit;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Selector;
import com.obbebex.foundation.URL;
import com.obbebex.foundation.URLRequest;

import java.io.IOException;

public class UIWebView extends UIView {
    public UIWebViewDelegate delegate;
    /**
     * Set when a page finishes and cleared when a new request is loaded.
     */
    private boolean loadingFinished = false;
    @Override
    protected View initAndroidWidget() {
        // Called to build the underlying widget, which loadRequest later casts back to WebView.
        WebView webView = new WebView(AndroidContext.activity());
        webView.setLayoutParams(getDefaultLayoutParams());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // hide the first element carrying these classes once the page has loaded
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('ndfHFb-c4YZDc-GSQQnc-LgbsSe " +
                        "ndfHFb-c4YZDc-to915-LgbsSe " +
                        "VIpgJd-TzA9Ye-eEGnhe " +
                        "ndfHFb-c4YZDc-LgbsSe')[0].style.display='none'; })()");
                // The flag is set after the hiding script is sent to the page.
                loadingFinished = true;
                if (delegate != null) {
                    Selector selector = NSObject.selector("webViewDidFinishLoad(_:)");
                    // The delegate is called only when it answers this selector, with this web
                    // view as the argument.
                    if (delegate.respondsToSelector(selector)) {
                        delegate.perform_with(selector, UIWebView.this);
                    }
                }
            }
        });
        return webView;
    }

    /**
     * The flag starts false, so this reports true even before any request has been loaded.
     */
    public boolean isLoading() {
        return !loadingFinished;
    }

    /**
     * The flag is cleared only after loadUrl returns; if the URL conversion throws IOException,
     * the trace is printed and the flag keeps its old value.
     */
    public void loadRequest(URLRequest urlRequest) {
        URL url = urlRequest.getUrl();
        WebView w = ((WebView) widget);
        try {
            w.loadUrl(url.toURL().toString());
            loadingFinished = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
