// Stands in for the org.pybee.cassowary library (not served by any registry).
package org.pybee.cassowary;

public abstract class AbstractVariable {
    double value;
    SimplexSolver solver;
}
