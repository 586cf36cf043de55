/*
 * Text attribute keys, covering only a text colour and a shadow colour.
 */
package com.obbebex.uikit;

public enum UITextAttribute {
    TextColor,
    ShadowColor
}
