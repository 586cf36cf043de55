/*
 * Signs in as a second driver and opens News, checking that the newsletter address the backend
 * gives is loaded inside a document viewer URL and that the spinner hides when the page finishes.
 * Robolectric loads no pages, so the finish callback is called by hand, and a later link is posted
 * straight to the notification center as the driver API's success.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import com.belvidex.facade.DriverApi;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NotificationCenter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News: the newsletter's address from the backend, loaded through the document viewer; the spinner stops with the page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Test
    public void loadsNewsletterInDocumentViewer() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("2002", "5678"));
        AppRunner.run(1000);
        AppRunner.tapText("News");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop()
                instanceof NewsViewController, 5000));
        NewsViewController news = (NewsViewController) AppRunner.menuTop();
        WebView web = (WebView) news.webView.getWidget();
        // Uri.encode escapes the whole address, so it arrives as one url parameter.
        String viewer = "https://docs.google.com/gview?embedded=true&chrome=false&url=" + Uri.encode(AppRunner.backendUrl + "/news/NSW.pdf");
        assertTrue(AppRunner.runUntil(() -> viewer.equals(shadowOf(web).getLastLoadedUrl()), 10000));
        // The spinner stays visible while the page loads.
        assertEquals(View.VISIBLE, news.indicatorView.getWidget().getVisibility());

        // The web engine finishes the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, viewer);
        assertTrue(AppRunner.runUntil(() -> news.indicatorView.getWidget().getVisibility() != View.VISIBLE, 2000));

        // A link with its own query and fragment reaches the viewer whole.
        String link = AppRunner.backendUrl + "/news/NSW.pdf?edition=2&lang=en#page=2";
        NotificationCenter.Default().postNotification(DriverApi.Companion.getGET_NEWS_LINK_SUCCESS(), NSDictionary.dictionaryWithObjectsAndKeys(link, "Url"), null);
        // Reading url back decodes the whole link; left raw, "lang=en" would be a parameter of its
        // own and "#page=2" the viewer address's fragment, cutting url short.
        assertEquals(link, Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("url"));
    }
}
