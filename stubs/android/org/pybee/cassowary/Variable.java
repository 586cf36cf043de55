// Stands in for the org.pybee.cassowary library (not served by any registry).
package org.pybee.cassowary;

public class Variable extends AbstractVariable {
    /** The value from the last solve; pending changes in the solver are solved first. */
    public double value() {
        if (solver != null) {
            solver.update();
        }
        return value;
    }
}
