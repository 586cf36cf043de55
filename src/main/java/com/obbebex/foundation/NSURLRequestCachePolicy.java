/*
 * Two policies: follow the protocol's caching, or ignore cached data.
 */
package com.obbebex.foundation;

public enum NSURLRequestCachePolicy {
    UseProtocolCachePolicy, ReloadIgnoringCacheData
}
