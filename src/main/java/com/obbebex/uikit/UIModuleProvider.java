package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSObjectProtocol;

import java.util.HashMap;

/**
 * Gives access to segues, the view pool, property wiring and the constraint solver.
 */

public interface UIModuleProvider extends NSObjectProtocol {
  /**
   * Implemented by objects that build views from a storyboard.
   */
  void addSegue(UIStoryboardSegue segue);
  HashMap<String, NSObject> getViewPool();
  void wiring(String propertyName, NSObject object);
  void wiring(UIView view, String key, String value);
  NSLayoutSolver getConstraintSolver();
}
