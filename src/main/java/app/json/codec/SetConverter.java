package app.json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class SetConverter implements JsonReader {

	public final boolean supports(Class<?> valType){
		return Set.class.isAssignableFrom(valType);
	}
	
	// Always builds a HashSet, whatever Set type is asked for; a raw Set decodes items as Object.
	public final Object read(Object json, Type type){
		
		if(!json.getClass().equals(JSONArray.class)){
			return null;
		}
		
		JSONArray array=(JSONArray)json;
		Collection<Object> collection=new HashSet<Object>();;
		Type itemType=Object.class;
		
		if(type instanceof ParameterizedType){
			itemType=((ParameterizedType)type).getActualTypeArguments()[0];
		}
		
		for(int i=0,len=array.length();i<len;i++){
			collection.add(JsonBinder.decode(array.opt(i), itemType));
		}
		
		return collection;
	}

}
