/*
 * Converts Collections to and from JSON arrays. Reading picks a concrete collection for the
 * requested raw class, then decodes every element as the first type argument of the parameterized
 * target. Writing turns each element into a plain value and returns an ArrayList. JsonBinder tries
 * SetConverter before this reader, so Set targets are normally handled there.
 */
package app.json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import app.reflect.TypeUtil;
import org.json.JSONArray;

public final class CollectionConverter implements JsonReader,JsonWriter{

	public final boolean supports(Class<?> valType){
		return Collection.class.isAssignableFrom(valType);
	}
	
	private static Collection<Object> createCollection(Class<?> klass,Type type) {
		final Collection<Object> collection;

		// AbstractCollection is checked first because it is assignable from HashSet and would
		// otherwise get a set. The later checks ask whether a concrete type fits the requested
		// class: Collection gets a HashSet, SortedSet a TreeSet, and List reaches the ArrayList
		// branch.
		if (klass == AbstractCollection.class)
		{
			collection = new ArrayList<Object>();
		}
		else if (klass.isAssignableFrom(HashSet.class))
		{
			collection = new HashSet<Object>();
		}
		else if (klass.isAssignableFrom(LinkedHashSet.class))
		{
			collection = new LinkedHashSet<Object>();
		}
		else if (klass.isAssignableFrom(TreeSet.class))
		{
			collection = new TreeSet<Object>();
		}
		else if (klass.isAssignableFrom(ArrayList.class))
		{
			collection = new ArrayList<Object>();
		}
		else if (klass.isAssignableFrom(EnumSet.class)) {
			Class<?> elementType = Object.class;
			// With a type argument, the EnumSet is created empty for that element class; a raw
			// EnumSet uses Object.class.
			if (type instanceof ParameterizedType) {
				Type[] typeArgs = ((ParameterizedType) type).getActualTypeArguments();
				elementType = (Class<?>) typeArgs[0];
			}
			collection = (Collection<Object>) EnumSet.noneOf((Class) elementType);
		}
		else
		{
			try
			{
				// Any other class needs an accessible no-argument constructor; failure turns into
				// an IllegalArgumentException naming the class.
				collection = (Collection<Object>) klass.newInstance();
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("create instane error, class " + klass.getName());
			}
		}
		
		return collection;
	}
	
	public final Object read(Object json, Type type){
		
		if(!json.getClass().equals(JSONArray.class)){
			return null;
		}
		
		Class<?> klass=TypeUtil.getRawClass(type);
		JSONArray array=(JSONArray)json;
		Collection<Object> collection=createCollection(klass,type);
		
		// Only parameterized targets are read, so a raw List target throws
		// IllegalArgumentException once the collection has been created.
		if(type instanceof ParameterizedType){
			//参数化泛型
			//对于ArrayList<String>,type==ParameterizedType，则参数化泛型是String。
			Type itemType=((ParameterizedType)type).getActualTypeArguments()[0];
			for(int i=0,len=array.length();i<len;i++){
				collection.add(JsonBinder.decode(array.opt(i), itemType));
			}
		}else{
			throw new IllegalArgumentException("Does not support the implement for generics.");
		}
		
		return collection;
	}

	@SuppressWarnings("unchecked")
	public final Object write(Object json){
		Collection<Object> collection=(Collection<Object>)json;
		// The result is always an ArrayList, so sets are written as arrays in their iteration
		// order.
		List<Object> jsonArray=new ArrayList<Object>();
		
		for(Object item:collection){
			jsonArray.add(JsonEncoder.toPlainValue(item));
		}
		return jsonArray;
	}
	
}
