/*
 * Declares a public class in the predicate package with no members of its own.
 */
package com.obbebex.foundation.predicate;

public class StringTestPredicate {

}
