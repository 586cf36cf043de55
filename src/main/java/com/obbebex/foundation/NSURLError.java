/*
 * Declares no members; it serves only as a type.
 */
package com.obbebex.foundation;

public interface NSURLError {
}
