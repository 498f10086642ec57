/*
 * Writes an enum constant as its name and reads it back with Enum.valueOf, which throws
 * IllegalArgumentException when the text matches no constant exactly.
 */
package app.json.codec;

import java.lang.reflect.Type;

public final class EnumConverter implements JsonReader,JsonWriter{

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final boolean supports(Class<?> targetType) {
		return Enum.class.isAssignableFrom(targetType);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final Object read(Object json, Type type) {
		return Enum.valueOf((Class)type, json.toString());
	}
	
	public final Object write(Object json){
		return ((Enum<?>)json).name();
	}
}
