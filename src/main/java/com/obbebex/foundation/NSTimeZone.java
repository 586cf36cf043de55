/*
 * Wraps a java.util.TimeZone made only through name and hands it back unchanged through timeZone.
 */
package com.obbebex.foundation;

import java.util.TimeZone;

public class NSTimeZone extends NSObject {
    private final TimeZone timeZone;

    private NSTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * An unknown id gives GMT, as TimeZone.getTimeZone does.
     */
    public static NSTimeZone name(String id) {
        return new NSTimeZone(TimeZone.getTimeZone(id));
    }

    public TimeZone timeZone() {
        return timeZone;
    }
}
