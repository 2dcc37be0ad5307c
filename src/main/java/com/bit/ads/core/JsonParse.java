/*
 * Thin wrappers over the org.json getters. Each throws JSONException when the key is missing or
 * holds a value of the wrong type, and leaves handling that to the caller.
 */
package com.bit.ads.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads values out of the ad server's JSON. */
public class JsonParse {

	public int getInt(JSONObject object, String key) throws JSONException {
		return object.getInt(key);
	}

	public String getString(JSONObject object, String key) throws JSONException {
		return object.getString(key);
	}

	public JSONArray getJSONArray(JSONObject object, String key) throws JSONException {
		return object.getJSONArray(key);
	}

}
