package com.obbebex.cassowary;

import org.pybee.cassowary.AbstractConstraint;
import org.pybee.cassowary.Expression;
import org.pybee.cassowary.Strength;

/**
 * <code>ClLinearConstraint</code> is a linear constraint. It holds a linear
 * expression together with the strength and weight of the constraint.
 */
class ClLinearConstraint extends AbstractConstraint {		

	/**
	 * Constructs a new linear constraint.
	 * @param cle the linear expression
	 * @param strength the strength of the constraint
	 * @param weight the weight of the constraint
	 */
	public ClLinearConstraint(Expression cle, Strength strength,
			double weight) {
		super(strength, weight);
		_expression = cle;
	}	

	/**
	 * Convenience constructor building a constraint with a weight of <code>1.0</code>.
	 * @param cle the linear expression
	 * @param strength the strength of the constraint 
	 */
	public ClLinearConstraint(Expression cle, Strength strength) {
		this(cle, strength, 1.0);
	}	


	/**
	 * Convenience constructor building a constraint that is both required, and of weight 1.0.
	 * @param cle the linear expression
	 */
	public ClLinearConstraint(Expression cle) {
		this(cle, Strength.REQUIRED, 1.0);
	}

	/**
	 * @return the expression of this constraint
	 */
	@Override
	public Expression expression() {
		return _expression;
	}

	// replaces the expression of this constraint
	protected void setExpression(Expression expr) {
		_expression = expr;
	}

	protected Expression _expression;
}
