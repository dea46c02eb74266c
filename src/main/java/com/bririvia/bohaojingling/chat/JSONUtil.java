package com.bririvia.bohaojingling.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类型安全的读取JSON中的字段，防止生产异常
 *
 */
public class JSONUtil {

	/**
	 * 安全的读取JSON中的JSONObject子串，查不到该字段返回为null
	 * @param json 源
	 * @param objectKey key
	 * @return 查询到的Object
	 */
	public static JSONObject getJsonObjectSafe(JSONObject json, String objectKey) {
		// Null both when the key is absent and when its value is not an object. Callers cannot
		// tell the two apart.
		JSONObject obj = null;
		if(json.has(objectKey)) {

			try {
				obj = json.getJSONObject(objectKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * 安全的读取JSON中的JSONArray子串，查不到该字段返回为null
	 * @param json 源
	 * @param arrayKey key
	 * @return 查询到的Array
	 */
	public static JSONArray getJsonArraySafe(JSONObject json, String arrayKey) {
		// Null for an absent key or a non-array value, including a JSON null.
		JSONArray array = null;
		if(json.has(arrayKey)) {
			try {
				array = json.getJSONArray(arrayKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 安全的读取JSON中的String子串，查不到该字段返回为null
	 * @param json 源
	 * @param stringKey key
	 * @return 查询到的String
	 */
	public static String getStringSafe(JSONObject json, String stringKey) {
		String str = null;
		if(json.has(stringKey)) {
			try {
				str = json.getString(stringKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 *  安全的读取JSON中的long子串，查不到该字段返回为0
	 * @param json 源
	 * @param longKey key
	 * @return 查询到的long
	 */
	public static long getLongSafe(JSONObject json, String longKey) {
		// 0 for an absent or unparsable value, so a real 0 looks the same as a missing field.
		long value = 0;
		if(json.has(longKey)) {
			try {
				value = json.getLong(longKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
}
