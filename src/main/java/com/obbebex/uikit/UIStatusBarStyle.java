/*
 * Names the two status bar styles, default and light content.
 */
package com.obbebex.uikit;

public enum UIStatusBarStyle {
  Default,
  lightContent
}
