/*
 * Flattens a parameter object into a name-to-value string map by reflection, and joins a map's
 * values into one string.
 */
package net.evretro.pandapaint.net.param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.evretro.pandapaint.net.ParamField;

/**
 * 参数实体封装
 */
public class ParamUtil {

	/**
	 * 生成字符串编码
	 *
	 * @param map 数据
	 * @return 字符串编码
	 */
	public static String generateStringCode(Map<String, String> map) {
		// Values are joined with no separator, in the map's own iteration order, which a HashMap
		// does not define. Keys never appear in the result.
		StringBuilder sb = new StringBuilder();
		for (String key : map.keySet()) {
			sb.append(map.get(key));
		}
		return sb.toString();
	}

	/**
	 * 获取Map类型参数表
	 *
	 * @param param 原始数据对象
	 * @return Map<String, String>
	 */
	public static Map<String, String> getMapParam(Object param) {
		Map<String, String> map = new HashMap<>();
		// Only fields declared on the object's own class are read, not inherited ones.
		Field[] fields = param.getClass().getDeclaredFields();

		try {
			for (Field field : fields) {
				// Skipping synthetic fields keeps hidden ones out of the map, such as an inner
				// class's reference to its outer instance.
				if (field.isSynthetic()) {
					continue;
				}
				boolean flag = true;
				field.setAccessible(true);
				// Null fields are dropped, but primitive fields always have a value and are always
				// included. For example, userId 7, title "t", tags null and status 1 give
				// {userId=7, title=t, status=1}.
				if (field.get(param) != null) {
					Annotation[] annotations = field.getDeclaredAnnotations();
					for (Annotation annotation : annotations) {
						// A field that carries a ParamField annotation is excluded even when it is
						// not null.
						if (annotation instanceof ParamField) {
							flag = false;
							break;
						}
					}
					if (flag) {
						map.put(field.getName(), String.valueOf(field.get(param)));
					}
				}
			}
		} catch (IllegalAccessException e) {
			// On an access failure the stack trace is printed and the map built so far is
			// returned.
			e.printStackTrace();
		}
		return map;
	}

}
