/*
 * Maps ordinary objects to and from JSON by reflection over the declared fields of the class and
 * of each superclass up to Object. Reading needs a no-argument constructor and sets each field
 * whose name is a key of the JSONObject. Writing collects non-null, non-static field values,
 * converted through JsonEncoder, into a map sorted by field name. Any throwable, checked or not,
 * is rethrown unwrapped.
 */
package app.json.codec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public final class BeanConverter implements JsonReader,JsonWriter{

	/**
	 * Accepts every class, which is why it comes last in both converter lists and acts as the
	 * fallback.
	 */
	public final boolean supports(Class<?> targetType) {
		return true;
	}
		
	@SuppressWarnings("rawtypes")
	public final Object read(Object json, Type type) {
		if(!json.getClass().equals(JSONObject.class)){
			return null;
		}
		
		JSONObject map=(JSONObject)json;
		Class<?> rawClass = (Class<?>)type;
		try {
			final Object object = rawClass.newInstance();

			// Superclass fields are filled as well; a superclass field with the same name as a
			// subclass field gets the same JSON value, because the key is looked up again for each
			// field.
			while (!rawClass.equals(Object.class)) {
					final Field[] fields = rawClass.getDeclaredFields();
	
					if (fields != null && fields.length > 0) {
						for (final Field field : fields) {
							final String fieldName = field.getName();
							final Type fieldType = field.getGenericType();
							if (map.has(fieldName)) {
								field.setAccessible(true);
								final Object value = map.opt(fieldName);
								// JSON null becomes Java null for reference fields only; for a
								// primitive field the null marker goes to decode instead.
								field.set(object, value == JSONObject.NULL && !field.getType().isPrimitive()
										? null : JsonBinder.decode(value, fieldType));
							}
						}
					}
				rawClass = rawClass.getSuperclass();
			}
			
			return object;
		} catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
		
	}

	public final Object write(Object json){
		try {
			Object plainObject;
			Object object = json;
			// A TreeMap orders the output keys alphabetically; when a superclass declares a field
			// with a subclass field's name, the superclass value is put later and replaces it.
			Map<String, Object> map = new TreeMap<String, Object>();
			Class<?> cls = object.getClass();
			
			while (true) {
				final Field[] fields = cls.getDeclaredFields();
				
				if (cls.equals(Object.class)) {
					break;
				}

				if (fields != null && fields.length > 0) {
					for (final Field field : fields) {
						plainObject = null;
						// Skips this$0, the hidden reference an inner class keeps to its enclosing
						// instance, so the outer object is not serialized.
						if (field != null && object != null && !"this$0".equals(field.getName())
								&& !Modifier.isStatic(field.getModifiers())){
							boolean access = field.isAccessible();
							field.setAccessible(true);
							Object fieldValue = field.get(object);
							// Null field values get no entry at all, so they are absent from the
							// JSON rather than written as null.
							if (fieldValue != null) {
								field.setAccessible(access);
								plainObject = JsonEncoder.toPlainValue(fieldValue);
							}
						}
						
						if(plainObject!=null) {
							map.put(field.getName(), plainObject);
						}
					}
				}
				
				cls = cls.getSuperclass();
			}
			
			return map;
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	// Rethrows the original throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
