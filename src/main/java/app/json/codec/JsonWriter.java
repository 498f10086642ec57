/*
 * Writing half of a converter: write reduces a supported value to a plain value that org.json can
 * render.
 */
package app.json.codec;

public interface JsonWriter {

	public Object write(Object json);
	
	public boolean supports(Class<?> targetType);
	
}
