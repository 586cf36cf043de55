/*
 * A Cassowary simplex solver under the name the layout code uses; it adds nothing.
 */
package com.obbebex.uikit;

import org.pybee.cassowary.SimplexSolver;

public class NSLayoutSolver extends SimplexSolver {
}
