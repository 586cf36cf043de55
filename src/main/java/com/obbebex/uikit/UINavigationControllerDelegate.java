/*
 * Marker interface for navigation controller delegates; it declares no methods.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObjectProtocol;

public interface UINavigationControllerDelegate extends NSObjectProtocol {

}
