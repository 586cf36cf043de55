/*
 * Builds Cassowary equations in the form expression = 0; each two-sided constructor moves its
 * right side to the left with coefficient -1. Through the chained constructors, an omitted
 * strength defaults to REQUIRED and an omitted weight to 1.0.
 */
package com.obbebex.cassowary;

import org.pybee.cassowary.AbstractVariable;
import org.pybee.cassowary.Expression;
import org.pybee.cassowary.Strength;

public class ClLinearEquation extends ClLinearConstraint {
	
	public ClLinearEquation(Expression cle, Strength strength,
			double weight) {
		super(cle, strength, weight);		
	}

	public ClLinearEquation(Expression cle, Strength strength) {
		super(cle, strength);		
	}

	public ClLinearEquation(Expression cle) {
		super(cle);		
	}

	/**
	 * Stores cle itself and adds -clv to it, so the caller's expression changes: cle x + 2 with
	 * clv y becomes x + 2 - y = 0.
	 */
	public ClLinearEquation(AbstractVariable clv, Expression cle, Strength strength, double weight) {
		super(cle, strength, weight);	
		_expression.addVariable(clv, -1.0);
	}

	public ClLinearEquation(AbstractVariable clv, Expression cle, Strength strength) {
		this(clv, cle, strength, 1.0);
	}

	public ClLinearEquation(AbstractVariable clv, Expression cle) {
		this(clv, cle, Strength.REQUIRED, 1.0);
	}
	
	/**
	 * The value becomes the constant: value 10 and variable x give 10 - x = 0, so x = 10.
	 */
	public ClLinearEquation(AbstractVariable clv, double value, Strength strength, double weight) {
		super(new Expression(value), strength, weight);	
		_expression.addVariable(clv, -1.0);
	}

	public ClLinearEquation(AbstractVariable clv, double value, Strength strength) {
		this(clv, value, strength, 1.0);
	}

	public ClLinearEquation(AbstractVariable clv, double value) {
		this(clv, value, Strength.REQUIRED, 1.0);
	}
	
	/**
	 * Clones cle first, so the caller's expression is left unchanged.
	 */
	public ClLinearEquation(Expression cle, AbstractVariable clv, Strength strength, double weight) {
		super(cle.clone(), strength, weight);			
		_expression.addVariable(clv, -1.0);
	}

	public ClLinearEquation(Expression cle, AbstractVariable clv, Strength strength) {
		this(cle, clv, strength, 1.0);
	}

	public ClLinearEquation(Expression cle, AbstractVariable clv) {
		this(cle, clv, Strength.REQUIRED, 1.0);
	}
	
	/**
	 * Clones cle1 and subtracts cle2: a + 5 and b give a + 5 - b = 0.
	 */
	public ClLinearEquation(Expression cle1, Expression cle2, Strength strength, double weight) {
		super(cle1.clone(), strength, weight);	
		_expression.addExpression(cle2, -1.0);
	}

	public ClLinearEquation(Expression cle1, Expression cle2, Strength strength) {
		this(cle1, cle2, strength, 1.0);
	}

	public ClLinearEquation(Expression cle1, Expression cle2) {
		this(cle1, cle2, Strength.REQUIRED, 1.0);
	}

	/**
	 * Appends the equality to the base text.
	 */
	@Override
	public String toString() {
	    return super.toString() + " = 0 )";
	}
	

}
