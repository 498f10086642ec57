/*
 * Reflection helpers. One reduces a generic Type to its Class, and the other tells whether a class
 * is a primitive, String, or one of the boxed primitive wrappers.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtil {
	public static Class<?> getRawClass(Type type) {
		Type localReflectType = type;
		// unwrap parameterized types until the raw class is reached
		while (!(localReflectType instanceof Class)) {
			// Only Class and ParameterizedType are handled. A type variable, wildcard or generic
			// array type throws IllegalArgumentException.
			if (!(localReflectType instanceof ParameterizedType))
				throw new IllegalArgumentException("TODO");
			localReflectType = ((ParameterizedType) localReflectType).getRawType();
		}
		return (Class<?>) localReflectType;
	}

	/**
	 * void.class passes through isPrimitive and Void.class is listed as well, so both forms of
	 * void count as simple.
	 */
	public static boolean isSimpleType(Class<?> clazz) {
		if (clazz.isPrimitive())
			return true;
		if (clazz.equals(String.class))
			return true;
		if (clazz.equals(Integer.class))
			return true;
		if (clazz.equals(Long.class))
			return true;
		if (clazz.equals(Double.class))
			return true;
		if (clazz.equals(Float.class))
			return true;
		if (clazz.equals(Boolean.class))
			return true;
		if (clazz.equals(Short.class))
			return true;
		if (clazz.equals(Character.class))
			return true;
		if (clazz.equals(Byte.class))
			return true;
		if (clazz.equals(Void.class))
			return true;
		return false;
	}
}
