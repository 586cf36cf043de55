/*
 * The three indicator styles that setStyle maps to a tint and a size.
 */
package com.obbebex.uikit;

public enum UIActivityIndicatorViewStyle {
  whiteLarge, white, gray,
}
