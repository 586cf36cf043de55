/*
 * Read-only operations over an ArrayList that subclasses share; arrayWithObjects fills an
 * NSMutableArray directly through that list, keeping the argument order.
 */
package com.obbebex.foundation;

import java.util.ArrayList;

public abstract class NSArray<T> extends NSObject {
    protected ArrayList<T> data = new ArrayList();

    public static NSMutableArray arrayWithObjects(Object... parameters) {
        NSMutableArray result = new NSMutableArray();
        for(int i = 0; i < parameters.length; i++) {
            result.data.add(parameters[i]);
        }

        return result;
    }

    public int count() {
        return data.size();
    }

    public T objectAtIndex(int index) {
        return data.get(index);
    }

    /**
     * Each element is appended through its string form, with null as "null"; the elements "a" and
     * "b" joined by ", " give "a, b".
     */
    public NSString componentsJoinedByString(String delimiter) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < count(); i++) {
            if (i > 0)
                result.append(delimiter);

            result.append(objectAtIndex(i));
        }

        return new NSString(result.toString(), null);
    }

    /**
     * Returns null for an empty array, so a null result does not tell an empty array from a stored
     * null.
     */
    public T firstObject() {
        if(data != null &&  data.size() > 0) { return data.get(0); }

        return null;
    }

    public T lastObject() {
        if(data != null &&  data.size() > 0) { return data.get(data.size()-1); }

        return null;
    }

    /**
     * Compares with equals and returns -1 when the object is absent.
     */
    public int indexOf(T object) { return data.indexOf(object); }

    public NSArray filteredArrayUsingPredicate(NSPredicate predicate) {
        return null;
    }
}
