/*
 * Reading half of a converter: supports filters by raw class, and read returns null to decline a
 * JSON shape.
 */
package app.json.codec;

import java.lang.reflect.Type;

public interface JsonReader {

	public Object read(Object json, Type type);
	
	public boolean supports(Class<?> targetType);
	
}
