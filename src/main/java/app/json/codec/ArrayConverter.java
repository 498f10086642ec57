/*
 * Converts between Java arrays and JSON. Reading builds an array of the target's component type
 * and decodes each JSONArray element through JsonBinder; writing turns each element into a plain
 * value through JsonEncoder and returns a List.
 */
package app.json.codec;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class ArrayConverter implements JsonReader,JsonWriter{

	public final boolean supports(Class<?> valType){
		return valType.isArray();
	}
	
	public final Object read(Object json, Type targetType) {
		
		// Any JSON value other than a JSONArray gives null, so JsonBinder.decode moves on to the
		// next reader.
		if(!json.getClass().equals(JSONArray.class)){
			return null;
		}
		
		JSONArray array=(JSONArray)json;
		
		if(targetType instanceof GenericArrayType){
			throw new IllegalArgumentException("Does not support generic array!");
		}else{
			final Class<?> componentType = ((Class<?>)targetType).getComponentType();
			
			final int length = array.length();
			
			// For an int[] target the component is int, so each element is decoded as int and
			// Array.set unboxes it into the primitive array.
			final Object rtnArray = Array.newInstance(componentType, length);
			
			for (int i = 0; i < length; i++) {
				Object itemObject = JsonBinder.decode(array.opt(i), componentType);
				Array.set(rtnArray, i, itemObject);
			}
			
			return rtnArray;
		}
	}

	public final Object write(Object json){
		int length=Array.getLength(json);
		List<Object> jsonArray=new ArrayList<Object>();
		
		for(int i=0;i<length;i++){
			jsonArray.add(JsonEncoder.toPlainValue(Array.get(json,i)));
		}
		return jsonArray;
	}
	
}
