/*
 * Adds no methods to the session delegate; it only narrows the type.
 */
package com.obbebex.foundation;

public interface NSURLSessionTaskDelegate extends NSURLSessionDelegate {
}
