/*
 * Wraps a java.util.Calendar in the default time zone and locale so that a DateComponents offset
 * can be added to a Date. Each current() call builds a fresh instance, and date_byAdding_to reuses
 * that instance's calendar on every call.
 */
package com.obbebex.foundation;

import java.util.Iterator;

public class Calendar extends NSObject {

    public enum Component {
        era, // Era
        year, // Year
        month, // Month
        day, // Day
        hour, // Hour
        minute, // Minute
        second, // Second
        weekday, // Weekday
        weekdayOrdinal, // Weekday ordinal
        quarter, // Quarter
        weekOfMonth, // Week of month
        weekOfYear, // Week of year
        yearForWeekOfYear, // Year for week of year
        nanosecond, // Nanosecond
        calendar, // Calendar unit
        timeZone, // Time zone unit
    }


    private java.util.Calendar calendar = java.util.Calendar.getInstance();

    private Calendar() {
    }

    public static Calendar current() {
        return new Calendar();
    }

    /**
     * Loads the date, then applies each stored component with Calendar.add, so negative values
     * subtract and overflow carries into larger fields. Era, weekday, nanosecond and the other
     * components are skipped. Components apply in the map's iteration order, and adding one month
     * to January 31 clamps the result to the last day of February.
     */
    public Date date_byAdding_to(DateComponents comps, Date date) {
        calendar.setTime(date.date());
        Date result = new Date();
        Iterator<Component> it = comps.components.keySet().iterator();
        while (it.hasNext()) {
            Component component = it.next();
            switch (component) {
                case day:
                    calendar.add(java.util.Calendar.DAY_OF_MONTH, comps.components.get(component));
                    break;
                case month:
                    calendar.add(java.util.Calendar.MONTH, comps.components.get(component));
                    break;
                case year:
                    calendar.add(java.util.Calendar.YEAR, comps.components.get(component));
                    break;
                case hour:
                    calendar.add(java.util.Calendar.HOUR, comps.components.get(component));
                    break;
                case minute:
                    calendar.add(java.util.Calendar.MINUTE, comps.components.get(component));
                    break;
                case second:
                    calendar.add(java.util.Calendar.SECOND, comps.components.get(component));
                    break;
            }
        }

        // Only the result's inner java.util.Date is set, so the Date passed in stays unchanged.
        result.date = calendar.getTime();

        return result;
    }
}
