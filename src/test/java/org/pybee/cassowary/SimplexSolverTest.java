package org.pybee.cassowary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimplexSolverTest {
    private static final double EPS = 1e-6;

    private static AbstractConstraint eq(final Expression e, Strength strength) {
        return new AbstractConstraint(strength, 1.0) {
            @Override
            public Expression expression() {
                return e;
            }
        };
    }

    @Test
    public void requiredEqualitiesHold() {
        Variable x = new Variable(), y = new Variable();
        SimplexSolver solver = new SimplexSolver();
        // x + y = 100, x = 2y
        solver.addConstraint(eq(new Expression(x).plus(y).minus(new Expression(100)), Strength.REQUIRED));
        solver.addConstraint(eq(new Expression(x).minus(new Expression(y).times(2)), Strength.REQUIRED));
        solver.addConstraint(eq(new Expression(x).minus(new Expression(5)), Strength.STRONG));
        solver.solve();
        assertEquals(200.0 / 3, x.value(), EPS);
        assertEquals(100.0 / 3, y.value(), EPS);
    }

    @Test
    public void weakGivesWayToStrongAndRemovalFreesVariable() {
        Variable x = new Variable(), y = new Variable();
        SimplexSolver solver = new SimplexSolver();
        AbstractConstraint strong = eq(new Expression(x).minus(new Expression(20)), Strength.STRONG);
        solver.addConstraint(eq(new Expression(x).minus(new Expression(10)), Strength.WEAK));
        solver.addConstraint(strong);
        solver.addConstraint(eq(new Expression(y).minus(new Expression(x)).minus(new Expression(1)), Strength.REQUIRED));
        solver.addConstraint(eq(new Expression(y).minus(new Expression(50)), Strength.MEDIUM));
        solver.solve();
        assertEquals(20, x.value(), EPS);
        assertEquals(21, y.value(), EPS);

        solver.removeConstraint(strong);
        solver.solve();
        assertEquals(49, x.value(), EPS);
        assertEquals(50, y.value(), EPS);
    }
}
