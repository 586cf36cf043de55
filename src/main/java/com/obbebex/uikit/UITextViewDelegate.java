/*
 * A delegate marker that adds no methods beyond NSObjectProtocol.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObjectProtocol;

public interface UITextViewDelegate extends NSObjectProtocol {

}
