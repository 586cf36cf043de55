/*
 * Mutable description of an HTTP request: target URL, method defaulting to GET, header map, body
 * and cache policy, filled in before sending.
 */
package com.obbebex.foundation;

import java.util.HashMap;
import java.util.Map;

public class URLRequest extends NSObject {
    URL url;
    public String httpMethod = "GET";
    Map<String, String> headers = new HashMap<>();
    Data httpBody;
    NSURLRequestCachePolicy cachePolicy = NSURLRequestCachePolicy.UseProtocolCachePolicy;

    protected URLRequest(URL url) {
        this.url = url;
    }

    public static URLRequest requestWithURL(URL url) {
        return new URLRequest(url);
    }

    public URL getUrl() {
        return url;
    }
}
