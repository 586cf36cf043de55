/*
 * The three comparisons: at most, exactly equal, or at least.
 */
package com.obbebex.foundation;

public enum NSLayoutRelation {
    lessThanOrEqual, equal, greaterThanOrEqual
}
