/*
 * setObject takes the value before the key, as the factory's pairs do; setting a key again keeps
 * its first position in allKeys.
 */
package com.obbebex.foundation;

public class NSMutableDictionary extends NSDictionary {
    public NSMutableDictionary() {
    }

    public static NSMutableDictionary dictionaryWithObjectsAndKeys(Object... valuesAndKeys) {
        return NSDictionary.dictionaryWithObjectsAndKeys(valuesAndKeys);
    }

    public void setObject(Object value, Object key) {
        data.put(key, value);
    }
}
