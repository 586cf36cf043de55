/*
 * An immutable location and length pair, built only through NSMakeRange since the constructor is
 * private.
 */
package com.obbebex.foundation;

public class NSRange {
    public final int location;
    public final int length;

    private NSRange(int location, int length) {
        this.location = location;
        this.length = length;
    }

    public static NSRange NSMakeRange(int location, int length) {
        return new NSRange(location, length);
    }
}
