/*
 * Lists segue kinds; UITabBarController builds tabs only from relationship segues.
 */
package com.obbebex.uikit;

public enum UISegueKind {
  show,
  showDetail,
  relationship,
  modal,
  present
}
