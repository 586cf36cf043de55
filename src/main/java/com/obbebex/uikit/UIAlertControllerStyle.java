/*
 * Presentation styles for the alert controller's factory; alert is the only one.
 */
package com.obbebex.uikit;

public enum UIAlertControllerStyle {
  alert
}
