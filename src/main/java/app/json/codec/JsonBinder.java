/*
 * Turns parsed JSON into Java objects of a requested type. fromJson parses the text into a
 * JSONArray, a JSONObject or a trimmed string. decode then asks each registered reader in turn and
 * returns the first non-null result.
 */
package app.json.codec;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.reflect.TypeUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用以绑定Json文本到Java类中
 */
public final class JsonBinder {

	/**
	 * Order matters: BeanConverter accepts every class, so it must stay last, and SetConverter
	 * comes before CollectionConverter so that sets get set-aware handling.
	 */
	static List<JsonReader>  readers=new ArrayList<JsonReader>();
	
	static{
		readers.add(new IdentityConverter());
		readers.add(new EnumConverter());
		readers.add(new DateConverter());
		readers.add(new MapConverter());
		readers.add(new SetConverter());
		readers.add(new CollectionConverter());
		readers.add(new ArrayConverter());
		readers.add(new BeanConverter());
	}
	
	@SuppressWarnings("unchecked")
	public final static <T> T decode(Object json,Type type){
		// A null from a reader means it declines this JSON shape, so the search goes on; if every
		// reader declines, decode returns null.
		for(JsonReader reader : readers){
			if(reader.supports(TypeUtil.getRawClass(type))){
				Object result=reader.read(json, type);
				if(result!=null){
					return (T)result;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Null or empty text gives null; text bracketed by [ ] goes to JSONArray, by { } to JSONObject, anything else
	 * decodes as the trimmed String.
	 */
	public static final Object fromJson(String json,Type beanType) {
		if (json == null || json.length() == 0)
			return null;

		Object object = json.trim();
		try {
			if (((String) object).startsWith("[") && ((String) object).endsWith("]")) {
				object = new JSONArray((String) object);
			} else if (((String) object).startsWith("{") && ((String) object).endsWith("}")) {
				object = new JSONObject((String) object);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		
		object = decode(object,beanType);

		return object;
	}
}
