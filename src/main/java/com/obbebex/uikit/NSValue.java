package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

/**
 * Container for an arbitrary value that can be fetched later on by a typed accessor method.
 */
public class NSValue extends NSObject {
  /**
   * No type check on store; a typed accessor throws ClassCastException on a mismatch.
   */
  Object value;

  public NSValue(Object value) {
    this.value = value;
  }

  public CGRect cgRectValue() {
    return (CGRect) value;
  }
}
