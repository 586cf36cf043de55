/*
 * Border styles for text, from none up to a rounded rectangle.
 */
package com.obbebex.uikit;

public enum  UITextBorderStyle {
    none, line, bezel, roundedRect
}
