/*
 * Reads and writes fields, and finds and invokes methods, by name, searching the runtime class
 * first and then its superclasses. A subclass declaration therefore shadows a superclass one. The
 * setters convert string input (int, double, YES/NO boolean, or by the field's declared type)
 * before writing, and private members are made accessible first.
 */
package com.obbebex.foundation.helper;

import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSString;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper
{
	/**
	 * parseInt throws NumberFormatException on input such as "1.5", and nothing here catches it.
	 */
	public static void setIntValue(Object object, String name, String s)
		{
		setValue(object, name, Integer.parseInt(s));
		}

	public static void setDoubleValue(Object object, String name, Double value)
		{
		setValue(object, name, value);
		}

	public static void setDoubleValue(Object object, String name, String s)
		{
		setValue(object, name, Double.parseDouble(s));
		}

	public static void setBooleanValue(Object object, String name, String s)
		{
		// Only "YES", in any case, gives true; "true", "1" and null all give false.
		boolean value = "YES".equalsIgnoreCase(s);
		setValue(object, name, value);
		}

	public static void setStringValue(Object object, String name, String s)
		{
		setValue(object, name, s);
		}

	/**
	 * An unknown name throws RuntimeException. A value of the wrong type makes field.set throw
	 * IllegalArgumentException, which is not caught.
	 */
	public static void setValue(Object object, String name, Object value)
		{
		Field field = findFieldRecursively(object, name);
		if (field == null)
			{
			throw new RuntimeException("No field '" + name + "' in class " + object.getClass().getSimpleName());
			}
		field.setAccessible(true);
		try
			{
			field.set(object, value);
			}
		catch (IllegalAccessException e)
			{
			e.printStackTrace();
			}
		}

	/**
	 * The branches are tested in order, and isAssignableFrom asks whether the field type can hold
	 * the target. An Object field therefore takes the NSString branch: given "12", it receives an
	 * NSString.
	 */
	public static void setValueByType(Object object, String name, String value)
		{
		Field field = findFieldRecursively(object, name);
		if (field == null)
			{
			throw new RuntimeException("No field '" + name + "' in class " + object.getClass().getSimpleName());
			}
		field.setAccessible(true);
		try
			{
			Class<?> type = field.getType();
            if (type.isAssignableFrom(NSString.class))
            	{
    			field.set(object, new NSString(value, null));
            	}
        	else if (type.isAssignableFrom(Float.class) || type.isAssignableFrom(Float.TYPE))
            	{
    			field.set(object, Float.parseFloat(value));
            	}
        	else if (type.isAssignableFrom(Double.class) || type.isAssignableFrom(Double.TYPE))
	        	{
	        	field.set(object, Double.parseDouble(value));
	        	}
        	else if (type.isAssignableFrom(Integer.class) || type.isAssignableFrom(Integer.TYPE))
        		{
            	field.set(object, Integer.parseInt(value));
        		}
        	else if (type.isAssignableFrom(Long.class) || type.isAssignableFrom(Long.TYPE))
        		{
            	field.set(object, Long.parseLong(value));
        		}
        	else
        		{
        		// Any other type gets the raw string; for a field that is not a String, such as a
        		// boolean, field.set throws IllegalArgumentException.
        		field.set(object, value);
        		}
			}
		catch (IllegalAccessException e)
			{
			e.printStackTrace();
			}
		}

	/**
	 * Returns null when no class up to Object declares the name. getDeclaredField also finds
	 * private fields.
	 */
	private static Field findFieldRecursively(Object object, String fieldName)
		{
		Field field = null;
		Class<?> objectClass = object.getClass();
		do
			{
			try
				{
				field = objectClass.getDeclaredField(fieldName);
				}
			catch (NoSuchFieldException e)
				{
				// not declared here, continue with the superclass
				}
			if (field != null)
				{
				return field;
				}
			objectClass = objectClass.getSuperclass();
			}
		while (objectClass != null);
		return field;
		}

	/**
	 * For NSObject subclasses the search stops after NSObject, so a field declared above it yields
	 * null.
	 */
	public static Object getValue(Object object, String name)
		{
		try
			{
			Field field = null;
			Class<?> objectClass = object.getClass();
			do
				{
				try
					{
					field = objectClass.getDeclaredField(name);
					}
				catch (NoSuchFieldException e)
					{
					if (objectClass.equals(NSObject.class))
						break;
					objectClass = objectClass.getSuperclass();
					}
				}
			while (field == null);
			if (field != null)
				{
				field.setAccessible(true);
				return field.get(object);
				}
			return null;
			}
		catch (IllegalAccessException e)
			{
			e.printStackTrace();
			}
		return null;
		}

	public static double getDoubleValue(Object object, String name)
		{
		// A missing or null field causes a NullPointerException on unboxing; a value that is not a
		// Double causes a ClassCastException.
		return (Double)getValue(object, name);
		}

	/**
	 * Requires exact parameter types, and the first class in the chain that declares the method
	 * wins, so an override is preferred.
	 */
	public static Method findMethodRecursively(Object object, String methodName, Class<?>[] parametersTypes)
		{
		Method method = null;
		Class<?> objectClass = object.getClass();
		do
			{
			try
				{
				method = objectClass.getDeclaredMethod(methodName, parametersTypes);
				}
			catch (NoSuchMethodException e)
				{
				// not declared here, continue with the superclass
				}
			if (method != null)
				{
				return method;
				}
			objectClass = objectClass.getSuperclass();
			}
		while (objectClass != null);
		return method;
		}

	/**
	 * getDeclaredMethods returns methods in no particular order, so among overloads any one may be
	 * returned.
	 */
	public static Method findMethodRecursively(Object object, String methodName)
		{
		Class<?> objectClass = object.getClass();
		do
			{
			for (Method m: objectClass.getDeclaredMethods())
				{
				if (m.getName().equals(methodName))
					{
					return m;
					}
				}
			objectClass = objectClass.getSuperclass();
			}
		while (objectClass!= null);
		return null;
		}

	/**
	 * Filters by parameter count only, so overloads with the same count can still match either
	 * way.
	 */
	public static Method findMethodRecursively(Object object, String methodName, int parameterCount)
		{
		Class<?> objectClass = object.getClass();
		do
			{
			for (Method m: objectClass.getDeclaredMethods())
				{
				if (m.getName().equals(methodName) && m.getParameterTypes().length == parameterCount)
					{
					return m;
					}
				}
			objectClass = objectClass.getSuperclass();
			}
		while (objectClass!= null);
		return null;
		}

	/**
	 * Uses the name-only lookup, so the arguments do not steer which overload is chosen. A missing
	 * method does nothing, and any invocation failure is printed and swallowed.
	 */
	public static void invoke(Object object, String methodName, Object...args)
		{
		Method method = findMethodRecursively(object, methodName);
		if (method != null)
			{
			Object[] copyOfArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				{
				copyOfArgs[i] = args[i];
				}
			try
				{
				method.setAccessible(true);
				method.invoke(object, copyOfArgs);
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}
		}
}
