/*
 * Reflection-based serialiser shared by the SDK's data and message classes. toJson walks the
 * public non-static fields and converts each value, recursing into nested AdBase objects and
 * AdLists, writing enums by name and byte arrays as Base64. fromJson reverses this, using each
 * field's declared type to rebuild its value. load and save wrap the same JSON object as UTF-8
 * text in a DataFile.
 */
package com.cyrelix.adlivo.base;

import android.util.Base64;

import com.cyrelix.adlivo.file.DataFile;
import com.cyrelix.adlivo.util.AdList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;

/**
 * Persistent base: the public instance fields as one JSON object, in files and on the wire.
 */
public class AdBase {

	public void load(DataFile file) throws IOException, JSONException {
		fromJson(new JSONObject(new String(file.readAll(), StandardCharsets.UTF_8)));
	}

	public void save(DataFile file) throws IOException, JSONException {
		file.writeAll(toJson().toString().getBytes(StandardCharsets.UTF_8));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// getFields includes public fields inherited from superclasses, so a subclass's fields are
		// written together with its parents' fields.
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			try {
				field.setAccessible(true);
				Object value = toJsonValue(field.get(this));
				// A null value, such as an unset String, leaves the key out rather than writing
				// JSON null.
				if (value != null) json.put(field.getName(), value);
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return json;
	}

	// sets only the keys present
	public void fromJson(JSONObject json) throws JSONException {
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) continue;
			try {
				field.setAccessible(true);
				// AdList fields are refilled in place; a null list, or one built without an item
				// class, is swapped for a new list whose item class comes from the field's generic
				// type, e.g. AdList<AdInfo> gives AdInfo.
				if (AdList.class.isAssignableFrom(field.getType())) {
					AdList<?> list = (AdList<?>) field.get(this);
					if (list == null || list.mItemClass == null) {
						list = new AdList<Object>((Class<Object>) itemClassOf(field));
						field.set(this, list);
					}
					fromJson(list, json.getJSONArray(field.getName()));
				} else {
					field.set(this, fromJsonValue(field.getType(), json.get(field.getName())));
				}
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
	}

	public static JSONArray toJson(AdList<?> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (Object item : list) array.put(toJsonValue(item));
		return array;
	}

	@SuppressWarnings("unchecked")
	public static void fromJson(AdList<?> list, JSONArray array) throws JSONException {
		AdList<Object> items = (AdList<Object>) list;
		// Clearing first makes the list hold exactly the array's items afterwards.
		items.clear();
		for (int i = 0; i < array.length(); i++) {
			items.add(fromJsonValue(items.mItemClass, array.get(i)));
		}
	}

	private static Object toJsonValue(Object value) throws JSONException {
		if (value instanceof AdBase) return ((AdBase) value).toJson();
		if (value instanceof AdList) return toJson((AdList<?>) value);
		// Enums are written by constant name, e.g. ShowType.Full becomes "Full", and read back
		// with Enum.valueOf.
		if (value instanceof Enum) return ((Enum<?>) value).name();
		// NO_WRAP keeps the Base64 text on one line without newline characters.
		if (value instanceof byte[]) return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
		return value;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object fromJsonValue(Class<?> type, Object value) throws JSONException {
		if (value == JSONObject.NULL) return null;
		// Numbers are read through Number, so a JSON decimal put into an int field is truncated,
		// e.g. 2.9 gives 2.
		if (type == int.class || type == Integer.class) return ((Number) value).intValue();
		if (type == long.class || type == Long.class) return ((Number) value).longValue();
		if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
		if (type == float.class || type == Float.class) return ((Number) value).floatValue();
		if (type == boolean.class || type == Boolean.class) return (Boolean) value;
		if (type == String.class) return value.toString();
		if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, value.toString());
		if (type == byte[].class) return Base64.decode(value.toString(), Base64.NO_WRAP);
		if (AdBase.class.isAssignableFrom(type)) {
			try {
				// Nested objects need a no-argument constructor; setAccessible lets it be
				// non-public.
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				AdBase item = (AdBase) constructor.newInstance();
				item.fromJson((JSONObject) value);
				return item;
			} catch (ReflectiveOperationException e) {
				throw new JSONException(e.toString());
			}
		}
		// Any other type is returned as org.json parsed it.
		return value;
	}

	private static Class<?> itemClassOf(Field field) {
		// Takes the first type argument of the field's declared type, so the field must be
		// declared with one, as in AdList<String>.
		return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
	}
}
