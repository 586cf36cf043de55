package com.obbebex.foundation;

import java.util.LinkedHashMap;

public abstract class NSDictionary<K, V> extends NSObject {
    protected LinkedHashMap<K, V> data = new LinkedHashMap<>();

    /**
     * Pairs go value first, then key. A pair whose value is null is left out; the pairs after it
     * are still read.
     */
    public static NSMutableDictionary dictionaryWithObjectsAndKeys(Object... valuesAndKeys) {
        NSMutableDictionary result = new NSMutableDictionary();
        // A trailing value with no key is ignored. For example, (a, "x", null, "y", b) gives only
        // "x" -> a.
        for (int i = 0; i + 1 < valuesAndKeys.length; i += 2) {
            if (valuesAndKeys[i] != null) {
                result.setObject(valuesAndKeys[i], valuesAndKeys[i + 1]);
            }
        }
        return result;
    }

    public V object_forKey(Object key) {
        // A missing key and a stored null both give null.
        return data.get(key);
    }

    /**
     * Keys in insertion order.
     */
    public NSArray allKeys() {
        // The keys are copied into a new array, so later changes to the dictionary do not show in
        // it.
        return NSArray.arrayWithObjects(data.keySet().toArray());
    }
}
