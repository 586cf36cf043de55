// Stands in for the org.pybee.cassowary library (not served by any registry).
package org.pybee.cassowary;

import java.util.LinkedHashMap;
import java.util.Map;

/** constant + sum of coefficient * variable. addVariable/addExpression change it in place, the rest return new ones. */
public class Expression {
    final LinkedHashMap<AbstractVariable, Double> terms = new LinkedHashMap<AbstractVariable, Double>();
    double constant;

    public Expression(double constant) {
        this.constant = constant;
    }

    public Expression(AbstractVariable variable) {
        terms.put(variable, 1.0);
    }

    @Override
    public Expression clone() {
        Expression e = new Expression(constant);
        e.terms.putAll(terms);
        return e;
    }

    public Expression addVariable(AbstractVariable variable, double coefficient) {
        Double old = terms.get(variable);
        double c = (old == null ? 0 : old) + coefficient;
        // Only an exact zero sum removes the term; the Cassowary library drops a coefficient that
        // is merely within a small tolerance of zero.
        if (c == 0) {
            terms.remove(variable);
        } else {
            terms.put(variable, c);
        }
        return this;
    }

    public Expression addExpression(Expression e, double coefficient) {
        constant += e.constant * coefficient;
        for (Map.Entry<AbstractVariable, Double> t : e.terms.entrySet()) {
            addVariable(t.getKey(), t.getValue() * coefficient);
        }
        return this;
    }

    public Expression times(double x) {
        return new Expression(0).addExpression(this, x);
    }

    public Expression divide(double x) {
        return times(1 / x);
    }

    public Expression plus(Expression e) {
        return clone().addExpression(e, 1);
    }

    public Expression plus(Variable v) {
        return clone().addVariable(v, 1);
    }

    public Expression minus(Expression e) {
        return clone().addExpression(e, -1);
    }

    public double constant() {
        return constant;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(constant);
        for (Map.Entry<AbstractVariable, Double> t : terms.entrySet()) {
            sb.append(" + ").append(t.getValue()).append('*').append(t.getKey());
        }
        return sb.toString();
    }
}
