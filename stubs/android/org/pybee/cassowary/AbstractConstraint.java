// Stands in for the org.pybee.cassowary library (not served by any registry).
package org.pybee.cassowary;

/** A constraint expression() = 0 with a strength and a weight within that strength. */
public abstract class AbstractConstraint {
    private final Strength strength;
    final double weight;

    public AbstractConstraint(Strength strength, double weight) {
        this.strength = strength;
        this.weight = weight;
    }

    public abstract Expression expression();

    public Strength strength() {
        return strength;
    }

    @Override
    public String toString() {
        return strength + " {" + weight + "} (" + expression();
    }
}
