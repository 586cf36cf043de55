/*
 * Reads a webView element into a WebViewModel, collecting its constraints and connections, and
 * builds a UIWebView from it.
 */
package com.obbebex.applekit.model;

import com.obbebex.applekit.helper.AttributeHelper;
import com.obbebex.uikit.UIModuleProvider;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIWebView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebViewModel extends DataViewModel {


    /**
     * Routes constraints and connections to their readers; everything else before the closing
     * webView tag goes to AttributeHelper.readAttribute.
     */
    public static ViewModel readWebView(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, "", "webView"); //$NON-NLS-N$
        WebViewModel webView = new WebViewModel();
        AttributeHelper.readProperties(parser, webView);

        while (true) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.END_TAG
                    && "webView".equals(parser.getName())) { //$NON-NLS-1$
                break;
            }

            if ("constraints".equals(parser.getName())) { //$NON-NLS-N$
                readConstraints(parser, webView);
            } else if ("connections".equals(parser.getName())) { //$NON-NLS-N$
                readConnections(parser, webView);
            } else {
                // read frame or other additional properties
                AttributeHelper.readAttribute(parser, webView);
            }
        }
        return webView;
    }

    /**
     * Builds only the web view itself, with wiring and constraints. The base createView steps for
     * subviews, runtime attributes, interaction and clipping are not applied.
     */
    @Override
    public UIView createView(UIModuleProvider provider) {
        UIWebView view = (UIWebView) newInstance(UIWebView.class, provider);
        wiring(provider, view);

        copyConstraints(provider, view);
        return view;
    }

}
