/*
 * Encodes a Date as epoch milliseconds and decodes it back; reading expects the JSON value to be a
 * Long.
 */
package app.json.codec;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateConverter implements JsonReader,JsonWriter{

	public final boolean supports(Class<?> targetType) {
		return Date.class.isAssignableFrom(targetType);
	}

	public final Object read(Object json, Type type) {
		return new Date((Long)json);
	}
	
	public final Object write(Object json){
		return ((Date)json).getTime();
	}
}
