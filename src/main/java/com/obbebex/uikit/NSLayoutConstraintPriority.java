/*
 * Gives the Cassowary solver's four strength levels priority names, from required down to weak.
 */
package com.obbebex.uikit;

import org.pybee.cassowary.Strength;

public class NSLayoutConstraintPriority {
  public static final Strength required = Strength.REQUIRED;
  public static final Strength strong = Strength.STRONG;
  public static final Strength medium = Strength.MEDIUM;
  public static final Strength weak = Strength.WEAK;
}
