package com.obbebex.foundation;

import java.net.HttpURLConnection;

public class URLResponse extends NSObject {
    /**
     * The Content-Type without its parameters, or null when the reply has none.
     */
    public final String mimeType;

    public URLResponse(HttpURLConnection connection) {
        String contentType = connection.getContentType();
        // "text/html; charset=utf-8" gives "text/html".
        mimeType = contentType == null ? null : contentType.split(";")[0].trim();
    }
}
