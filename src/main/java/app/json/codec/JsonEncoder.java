/*
 * Turns Java objects into JSON text in two steps. toPlainValue reduces any object, through the
 * registered writers, to simple values, lists and maps. toJson then renders that result with
 * org.json, or quotes a lone simple value.
 */
package app.json.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.reflect.TypeUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用以将对象编码到json
 */
public final class JsonEncoder {
	
	/**
	 * Tried in order with BeanConverter last as the catch-all; there is no SetConverter entry
	 * because CollectionConverter writes sets too.
	 */
	private static List<JsonWriter> writers=new ArrayList<JsonWriter>();
	
	static{
		writers.add(new IdentityConverter());
		writers.add(new EnumConverter());
		writers.add(new DateConverter());
		writers.add(new MapConverter());
		writers.add(new CollectionConverter());
		writers.add(new ArrayConverter());
		writers.add(new BeanConverter());
	}
	
	public static String toJson(Object context) {
		if(context==null){
			return null;
		}			
		Object newContext = toPlainValue(context);
		String json = null;
		if (TypeUtil.isSimpleType(newContext.getClass())) // 基础类型
		{
			// Numbers and booleans are printed bare and other simple values as quoted JSON
			// strings, so 42 gives 42 while the text a gives "a".
			json = (newContext instanceof Number || newContext instanceof Boolean) ? newContext.toString() : JSONObject.quote(newContext.toString());
		} else if (Collection.class.isAssignableFrom(newContext.getClass())) {
			// The cast to List holds because the collection and array writers both return an
			// ArrayList.
			List<Object> collectionContext =  (List<Object>)newContext;
			json = new JSONArray(collectionContext).toString();
		}
		else if (Map.class.isAssignableFrom(newContext.getClass())) {
			Map<Object, Object> context2 = (Map<Object, Object>) newContext;// Bean
			json =  new JSONObject(context2).toString();
		} else {
			throw new IllegalArgumentException("Unsupported Class : " + newContext.getClass());
		}
		return json;
	}
	
	public static Object toPlainValue(Object context){
		// Null passes straight through, and BeanConverter then leaves the field out of its map.
		if(context==null){
			return null;
		}
		
		for(JsonWriter writer : writers){
			if(writer.supports(context.getClass())){
				Object result=writer.write(context);
				if(result!=null){
					return result;
				}
			}
		}
		
		throw new IllegalArgumentException("Unsupported Class : " + context.getClass());
	}
}
