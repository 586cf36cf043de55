/*
 * Mutable holder around a java.util.Date; the no-argument constructor captures the current time.
 */
package com.obbebex.foundation;

public class Date extends NSObject {
    java.util.Date date;

    public Date() {
        date = new java.util.Date();
    }

    public static Date date(java.util.Date date) {
        Date d = new Date();
        d.date = date;

        return d;
    }

    public java.util.Date date() {
        return date;
    }
}
