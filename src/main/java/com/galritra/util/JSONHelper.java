package com.galritra.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.lang.reflect.Array;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills entities from server JSON and writes lists as JSON text. Keys are matched to the entity's
 * fields by their exact names.
 */
public class JSONHelper {

	private static final Gson GSON = new Gson();

	/** The JSON object as an entity of the given class; null for a null object. */
	@SuppressWarnings("unchecked")
	public static <T> T parseObject(JSONObject json, Class<?> clazz) {
		if (json == null) {
			return null;
		}
		return (T) GSON.fromJson(json.toString(), clazz);
	}

	/** The JSON text as an entity of the given class; null for empty text; JSONException for text that is no JSON object. */
	@SuppressWarnings("unchecked")
	public static <T> T parseObject(String json, Class<?> clazz) throws JSONException {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		return (T) parseObject(new JSONObject(json), clazz);
	}

	/** The JSON array as an array of entities of the given class; empty for a null array. */
	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(JSONArray json, Class<?> clazz) {
		if (json == null) {
			return (T[]) Array.newInstance(clazz, 0);
		}
		JsonArray array = JsonParser.parseString(json.toString()).getAsJsonArray();
		T[] result = (T[]) Array.newInstance(clazz, array.size());
		for (int i = 0; i < array.size(); i++) {
			result[i] = (T) GSON.fromJson(array.get(i), clazz);
		}
		return result;
	}

	/** The JSON array text as an array of entities of the given class. */
	public static <T> T[] parseArray(String json, Class<?> clazz) throws JSONException {
		return parseArray(new JSONArray(json), clazz);
	}

	/** The list as JSON text. */
	public static String toJSON(List<?> list) {
		return GSON.toJson(list);
	}
}
