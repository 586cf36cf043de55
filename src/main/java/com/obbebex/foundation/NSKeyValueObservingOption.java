/*
 * NSObject puts the new value into the change dictionary only for New.
 */
package com.obbebex.foundation;

public enum NSKeyValueObservingOption {
    New
}
