package com.fennolor.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtil {
	/**
	 * The members of a JSON object as text; an empty map for anything that is not a JSON object.
	 */
	public static Map<String, String> getStringMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json == null) {
			return map;
		}
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.isNull(key) ? "" : object.get(key).toString());
			}
		} catch (JSONException e) {
			map.clear();
		}
		return map;
	}

	public static String toJsonString(Map<String, String> map) {
		return map == null ? null : new JSONObject(map).toString();
	}
}
