package app.json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import app.reflect.TypeUtil;
import org.json.JSONObject;

/**
 * Maps with String keys: reads a JSONObject into a Map whose values are decoded against the value
 * type argument, and writes a Map as a Map of plain values keyed by each key's text.
 */
public final class MapConverter implements JsonReader,JsonWriter{

	public final boolean supports(Class<?> targetType) {
		return Map.class.isAssignableFrom(targetType);
	}

	@SuppressWarnings("unchecked")
	public final Object read(Object json, Type type) {
		if(!json.getClass().equals(JSONObject.class)){
			return null;
		}
		if(!(type instanceof ParameterizedType)){
			throw new IllegalArgumentException("Does not support the implement for generics.");
		}
		Class<?> klass=TypeUtil.getRawClass(type);
		Map<Object,Object> map;
		if(klass.isAssignableFrom(HashMap.class)){
			map=new HashMap<Object,Object>();
		}else if(klass.isAssignableFrom(TreeMap.class) || klass==SortedMap.class){
			map=new TreeMap<Object,Object>();
		}else{
			try {
				map=(Map<Object,Object>)klass.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("create instane error, class " + klass.getName());
			}
		}
		Type valueType=((ParameterizedType)type).getActualTypeArguments()[1];
		JSONObject object=(JSONObject)json;
		Iterator<String> keys=object.keys();
		while(keys.hasNext()){
			String key=keys.next();
			map.put(key, JsonBinder.decode(object.opt(key), valueType));
		}
		return map;
	}

	public final Object write(Object json){
		Map<?,?> map=(Map<?,?>)json;
		Map<String,Object> plain=new HashMap<String,Object>();
		// Null values are left out, as BeanConverter leaves out null fields.
		for(Map.Entry<?,?> entry:map.entrySet()){
			if(entry.getValue()!=null){
				plain.put(String.valueOf(entry.getKey()), JsonEncoder.toPlainValue(entry.getValue()));
			}
		}
		return plain;
	}
}
