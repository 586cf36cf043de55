/*
 * An NSObject subclass that adds no members of its own.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class UIAppearance extends NSObject{
}
