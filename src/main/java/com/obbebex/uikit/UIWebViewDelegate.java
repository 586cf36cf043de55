/*
 * Protocol for web view delegates, called by selector; it declares no methods.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObjectProtocol;

public interface UIWebViewDelegate extends NSObjectProtocol {
}
