/*
 * Holds one layout relation of the form item.attribute = toItem.toAttribute × multiplier +
 * constant and turns it into a Cassowary linear equation. The factories only record the
 * parameters. getConstraint builds the equation on its first call and caches it. Once setSolver
 * has attached a solver, changing the constant rebuilds the equation and swaps it inside that
 * solver. When the two views sit under different ancestors, the right side also gets a delta built
 * from the positions of those ancestors.
 */
package com.obbebex.uikit;

import com.obbebex.cassowary.ClLinearEquation;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;

import org.pybee.cassowary.AbstractConstraint;
import org.pybee.cassowary.Expression;
import org.pybee.cassowary.Strength;
import org.pybee.cassowary.Variable;

public class NSLayoutConstraint extends NSObject {
  UIView item;
  NSLayoutAttribute attribute;
  NSLayoutRelation relation;
  UIView toItem;
  NSLayoutAttribute toAttribute;
  protected String storyboardId;
  double multiplier;
  double constant;
  String id;

  /**
   * Built lazily by getConstraint and replaced by constant(double); null until first requested.
   */
  AbstractConstraint constraint;
  /**
   * Set through setSolver; while non-null, constant changes are pushed into it and isApplied
   * reports true.
   */
  NSLayoutSolver solver;
  /**
   * The constant term of the last built equation, written by createConstraint; once it exists,
   * constant() reads it instead of the field.
   */
  Expression constantExpr;

  private NSLayoutConstraint() {
  }

  public static NSLayoutConstraint constraintWithItem(UIView item, NSLayoutAttribute attribute,
                                                      NSLayoutRelation relation, UIView toItem,
                                                      NSLayoutAttribute toAttribute,
                                                      double multiplier,
                                                      double constant) {
    return constraintWithItem(null, item, attribute, relation, toItem, toAttribute, multiplier, constant);
  }

  public static NSLayoutConstraint constraintWithItem(String id, UIView item, NSLayoutAttribute attribute,
                                                      NSLayoutRelation relation, UIView toItem,
                                                      NSLayoutAttribute toAttribute,
                                                      double multiplier,
                                                      double constant) {
    NSLayoutConstraint obj = new NSLayoutConstraint();
    obj.id = id;
    obj.item = item;
    obj.attribute = attribute;
    obj.relation = relation;
    obj.toItem = toItem;
    obj.toAttribute = toAttribute;
    obj.multiplier = multiplier;
    obj.constant = constant;

    return obj;
  }

  private AbstractConstraint createConstraint(UIView item, NSLayoutAttribute attribute,
                                              NSLayoutRelation relation, UIView toItem,
                                              NSLayoutAttribute toAttribute,
                                              double multiplier,
                                              double constant) {
    Variable v0 = item.getVariable(attribute);

    // Without a target attribute the right side is the constant alone; for example, width with
    // constant 44 pins item.width to 44.
    Expression rhs = constantExpr = new Expression(constant);
    if(toAttribute != null) {
      Variable v1 = toItem.getVariable(toAttribute);

      // The delta is zero when item and toItem are the same view, and for width and height.
      Expression d = calcDelta(attribute, item, toItem);
      rhs = new Expression(v1).times(multiplier).plus(constantExpr).plus(d);
    }

    // The equation is always built at strong strength, so required equations win over it.
    return new ClLinearEquation(v0, rhs, Strength.STRONG);
  }

  /**
   * Calculate the delta between 'item' and 'toItem' with type attribute.
   */
  private Expression calcDelta(NSLayoutAttribute attribute, UIView item, UIView toItem) {
    // TODO optimize for attributes on the master.
    if(item != toItem) {
      // Horizontal attributes take the delta from the ancestors' left variables and vertical ones
      // from their top variables; width, height and any other attribute fall through to a zero
      // delta.
      switch(attribute) {
        case left:
        case right:
        case leading:
        case leadingMargin:
        case trailing:
        case trailingMargin:
        case centerX:
          return calcDelta(item, toItem, NSLayoutAttribute.left);
        case top:
        case bottom:
        case centerY:
          return calcDelta(item, toItem, NSLayoutAttribute.top);
        case width:
        case height:
        default:
      }
    }
    return new Expression(0);
  }

  /**
   * Walks the deeper view up to the other's level, then moves both up in step until they share a
   * superview. Each ancestor item passes subtracts its type variable, and each one toItem passes
   * adds its own. Example: item at level 3 under P, with toItem at level 2 beside P under G. The
   * first loop moves item to P and gives -P.left; both now share G, so the walk stops.
   */
  private Expression calcDelta(UIView item, UIView toItem, NSLayoutAttribute type) {
    Expression d = new Expression(0.0);

    while(item.level() > toItem.level()) {
      item = item.superView();
      d = d.minus(new Expression(item.getVariable(type)));
    }

    while(toItem.level() > item.level()) {
      toItem = toItem.superView();
      d = d.plus(new Expression(toItem.getVariable(type)));
    }

    // Both views are now at the same level, so stepping them together reaches the common superview
    // at the same time.
    while(item.superView() != toItem.superView()) {
      item = item.superView();
      toItem = toItem.superView();

      // TODO if the delta is 0 and both are leading, we can ignore this.
      d = d.minus(new Expression(item.getVariable(type))).plus(new Expression(toItem.getVariable(type)));
    }

    return d;
  }

  public UIView getItem() {
    return item;
  }

  public NSLayoutAttribute getAttribute() {
    return attribute;
  }

  public NSLayoutRelation getRelation() {
    return relation;
  }

  public UIView getToItem() {
    return toItem;
  }

  public NSLayoutAttribute getToAttribute() {
    return toAttribute;
  }

  public double getMultiplier() {
    return multiplier;
  }

  public AbstractConstraint getConstraint() {
    // Built once; later calls return the cached equation until constant(double) replaces it.
    if(constraint == null) {
      constraint = createConstraint(item, attribute, relation, toItem, toAttribute, multiplier, constant);
    }
    return constraint;
  }

  public double constant() {
    // Reports the constant of the built equation if there is one, otherwise the value given to the
    // factory.
    return (constantExpr != null) ? constantExpr.constant() : constant;
  }

  public void constant(double constant) {
    // An equal value returns early, so the solver does no work.
    if(constant() != constant) {
      this.constant = constant;
      if(solver != null) {
        try {
          // The old equation leaves the solver before the new one is added, so the solver never
          // holds both; createConstraint also resets constantExpr, which constant() then reads.
          solver.removeConstraint(constraint);
          constraint = createConstraint(item, attribute, relation, toItem, toAttribute, multiplier, constant);
          solver.addConstraint(constraint);
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public boolean isApplied() {
    // True once setSolver has received a non-null solver.
    return solver != null;
  }

  public void setSolver(NSLayoutSolver solver) {
    this.solver = solver;
  }
}
