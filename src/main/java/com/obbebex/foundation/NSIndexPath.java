/*
 * A single-index path whose equality and hash both use only the index, so two paths built from the
 * same index act as one map key.
 */
package com.obbebex.foundation;

public class NSIndexPath extends NSObject {
    private final int index;

    private NSIndexPath(int index) {
        this.index = index;
    }

    public static NSIndexPath indexPathWithIndex(int index) {
        return new NSIndexPath(index);
    }

    public int row() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NSIndexPath && ((NSIndexPath) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
