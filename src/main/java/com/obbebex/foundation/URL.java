/*
 * Wraps a URL string that opens either as an asset of a bundle or through java.net.URL.
 * fileInBundle sets the bundle, and openStream checks for it first. For such a URL the string is
 * an asset path, not a network address; init_string and the public constructor leave the bundle
 * null, so those URLs open through java.net.URL.
 */
package com.obbebex.foundation;

import java.io.IOException;
import java.net.MalformedURLException;

public class URL extends NSObject {
    public static class URL_string {
    }

    private final String string;
    private NSBundle bundle;

    /**
     * The marker argument is ignored; it only gives this constructor its own signature.
     */
    public URL(String string, URL_string url_string) {
        this.string = string;
    }

    public static URL init_string(String string) {
        return new URL(string, null);
    }

    /**
     * Names an asset of the bundle; openStream reads it from the bundle's assets.
     */
    public static URL fileInBundle(NSBundle bundle, String name) {
        URL url = new URL(name, null);
        url.bundle = bundle;
        return url;
    }

    public String absoluteString() {
        return string;
    }

    public java.net.URL toURL() throws MalformedURLException {
        return new java.net.URL(string);
    }

    public java.io.InputStream openStream() throws IOException {
        if (bundle != null) {
            return bundle.assetManager.open(string);
        }
        return toURL().openStream();
    }

    @Override
    public String toString() {
        return string;
    }
}
