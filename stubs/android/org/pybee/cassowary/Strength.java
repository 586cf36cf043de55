// Stands in for the org.pybee.cassowary library (not served by any registry).
package org.pybee.cassowary;

/** Constraint strengths, strongest first. */
public enum Strength {
    REQUIRED, STRONG, MEDIUM, WEAK
}
