/*
 * Finds the first type argument an object's runtime class gives to a generic interface or
 * superclass, e.g. Bar for a class declared as extending Base<Bar>.
 */
package com.obbebex.applekit.helper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypeHelper {

	public static Class<?> findGenericTypeFromInterface(Object object, Class<?> interface_) {
		
		// Only interfaces the runtime class itself declares are examined, not those of its
		// superclasses.
		Type[] types = object.getClass().getGenericInterfaces();
		for (Type type: types) {
			if (type instanceof ParameterizedType) {
				ParameterizedType ptype = (ParameterizedType) type;
				if (ptype.getRawType().equals(interface_)) {
					Type[] ctypes = ptype.getActualTypeArguments();
					if (ctypes.length > 0) {
						return (Class<?>) ctypes[0];
					}
				}
			}
		}
		
		return null;
	}
	
	public static Class<?> findGenericTypeFromSuperClass(Object object) {
		return (Class<?>)((ParameterizedType)object.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
	
}
