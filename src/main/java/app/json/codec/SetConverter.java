/*
 * Reads JSON arrays into Sets and has no writing side, because CollectionConverter writes sets.
 * read asks newSet for an empty set of a fitting class, then fills it with elements decoded as the
 * type argument, or as Object when the Set is raw.
 */
package app.json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class SetConverter implements JsonReader {

	public final boolean supports(Class<?> valType){
		return Set.class.isAssignableFrom(valType);
	}
	
	// Builds a set of the requested type where it can, else a HashSet; a raw Set decodes items as Object.
	public final Object read(Object json, Type type){
		
		if(!json.getClass().equals(JSONArray.class)){
			return null;
		}
		
		JSONArray array=(JSONArray)json;
		Collection<Object> collection=newSet(type);
		Type itemType=Object.class;
		
		if(type instanceof ParameterizedType){
			itemType=((ParameterizedType)type).getActualTypeArguments()[0];
		}
		
		for(int i=0,len=array.length();i<len;i++){
			collection.add(JsonBinder.decode(array.opt(i), itemType));
		}
		
		return collection;
	}

	private static Collection<Object> newSet(Type type){
		// The item and raw types are taken apart again here so that a class can be chosen before
		// any element is decoded.
		Type itemType=type instanceof ParameterizedType ? ((ParameterizedType)type).getActualTypeArguments()[0] : Object.class;
		Type rawType=type instanceof ParameterizedType ? ((ParameterizedType)type).getRawType() : type;
		Class<?> raw=rawType instanceof Class ? (Class<?>)rawType : Set.class;
		// An EnumSet target with an enum type argument gets EnumSet.noneOf, since EnumSet has no
		// public constructor.
		if(EnumSet.class.isAssignableFrom(raw) && itemType instanceof Class && ((Class<?>)itemType).isEnum()){
			return EnumSet.noneOf((Class)itemType);
		}
		// Works by assignability, so Set<String> and Collection get a HashSet, while
		// SortedSet<Integer> fails this check and gets a TreeSet below.
		if(raw.isAssignableFrom(HashSet.class)){
			return new HashSet<Object>();
		}
		if(raw.isAssignableFrom(TreeSet.class)){
			return new TreeSet<Object>();
		}
		// Any other class is built through its no-argument constructor; if that throws, a HashSet
		// is returned instead.
		try{
			return (Collection<Object>)raw.getDeclaredConstructor().newInstance();
		}catch(Exception e){
			return new HashSet<Object>();
		}
	}

}
