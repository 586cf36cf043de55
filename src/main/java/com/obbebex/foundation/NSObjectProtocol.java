/*
 * Default methods that send each perform to the Selector with this as the target, so implementers
 * need no code of their own; the one- and two-argument forms are fixed-arity versions of the
 * varargs call.
 */
package com.obbebex.foundation;

public interface NSObjectProtocol {
    String UIKeyboardFrameBeginUserInfoKey = "UIKeyboardFrameBeginUserInfoKey";

    /**
     * Matches on the method name only, whatever its parameter count.
     */
    default boolean respondsToSelector(Selector selector) {
        return selector.isRespondedToBy(this);
    }

    default Object performSelector(Selector selector, Object... args) {
        return selector.perform(this, args);
    }

    default Object perform_with(Selector selector, Object arg) {
        return selector.perform(this, arg);
    }

    default Object performSelector_withObject_withObject(Selector selector, Object arg1, Object arg2) {
        return selector.perform(this, arg1, arg2);
    }

    default void performSelectorInBackground(Selector selector) {
        selector.performInBackground(this);
    }
}
