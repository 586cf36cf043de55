/*
 * Alert action styles; Java reserves default, hence the underscore prefix.
 */
package com.obbebex.uikit;

public enum UIAlertActionStyle {
  _default,
}
