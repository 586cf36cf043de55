package com.obbebex.foundation;

import java.util.HashMap;

public class DateComponents extends NSObject {
    HashMap<Calendar.Component, Integer> components = new HashMap<>();

    /**
     * Stores any component value, not only a year; a later call for the same component replaces
     * the earlier one.
     */
    public void setValue_for(int year,Calendar.Component component) {
        components.put(component, year);
    }
}
