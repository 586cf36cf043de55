/*
 * A marker interface with no methods; the task delegate extends it.
 */
package com.obbebex.foundation;

public interface NSURLSessionDelegate {
}
