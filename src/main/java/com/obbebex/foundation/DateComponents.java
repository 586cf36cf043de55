package com.obbebex.foundation;

import java.util.HashMap;

public class DateComponents extends NSObject {
    HashMap<Calendar.Component, Integer> components = new HashMap<>();

    /**
     * A later call for the same component replaces the earlier one.
     */
    public void setValue_for(int value,Calendar.Component component) {
        components.put(component, value);
    }
}
