/*
 * Declares nothing beyond NSObject; it exists only as a type.
 */
package com.obbebex.foundation;

public class NSPredicate extends NSObject {
}
