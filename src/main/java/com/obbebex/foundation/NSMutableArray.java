/*
 * Changes the inherited data in place: appending one object, appending all of another array's, or
 * clearing it.
 */
package com.obbebex.foundation;

public class NSMutableArray<T> extends NSArray<T> {
    public NSMutableArray() {
    }

    public void addObject(T object) {
        data.add(object);
    }

    public void addObjectsFromArray(NSArray<? extends T> array) {
        data.addAll(array.data);
    }

    public void removeAllObjects() {
        data.clear();
    }
}
