/*
 * Base responder type; it adds nothing to NSObject.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class UIResponder extends NSObject {
}
