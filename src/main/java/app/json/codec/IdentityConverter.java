/*
 * Passes values through unchanged for every type that TypeUtil treats as simple, leaving org.json
 * to hold and print them.
 */
package app.json.codec;

import java.lang.reflect.Type;

import app.reflect.TypeUtil;

public final class IdentityConverter implements JsonReader,JsonWriter{

	public final boolean supports(Class<?> targetType) {
		return TypeUtil.isSimpleType(targetType);
	}

	public final Object read(Object json, Type type) {
		return json;
	}

	public final Object write(Object json){
		return json;
	}
}
