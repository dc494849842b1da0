package com.quatedex.utils;

import com.quatedex.connector.KEY;

import org.json.JSONObject;

public class JSONUtils {

	/**
	 * @return true when the status field is SUCCESS
	 */
	public static boolean isStatusSuccess(JSONObject jsonObject) {
		return KEY.SUCCESS.equals(jsonObject.optString(KEY.status));
	}

	/**
	 * @return the message field, or an empty string when there is none
	 */
	public static String getMessage(JSONObject jsonObject) {
		return jsonObject.optString(KEY.message);
	}
}
