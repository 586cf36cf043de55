/*
 * One process-wide cookie list; readers iterate a snapshot of the copy-on-write list without
 * taking the lock.
 */
package com.obbebex.foundation;

import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSHTTPCookieStorage {
    private static final NSHTTPCookieStorage shared = new NSHTTPCookieStorage();

    private final List<HttpCookie> cookies = new CopyOnWriteArrayList<>();

    public static NSHTTPCookieStorage sharedHTTPCookieStorage() {
        return shared;
    }

    public List<HttpCookie> getCookies() {
        return cookies;
    }

    /**
     * Replaces a stored cookie with the same name, domain and path.
     */
    public synchronized void addCookie(HttpCookie cookie) {
        // HttpCookie equality covers name, domain and path, so this drops the old copy and the new
        // one goes to the end.
        cookies.remove(cookie);
        cookies.add(cookie);
    }
}
