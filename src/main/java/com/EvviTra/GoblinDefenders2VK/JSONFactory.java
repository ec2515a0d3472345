/*
 * Copies a string-to-string map into a flat JSONObject, one key per entry, and returns null for a
 * null map.
 */
package com.EvviTra.GoblinDefenders2VK;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFactory {
	public static JSONObject getJSON(Map<String,String> data) {
		if (data == null)
			return null;
		
		Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
		JSONObject json = new JSONObject();
	    try {
			while(it.hasNext()) {
			    Map.Entry<String, String> pairs = it.next();
			    String key = pairs.getKey();
			    String value = pairs.getValue();
			    json.put(key,value);
			}
		} catch (JSONException e) {
			// A JSONException from put ends the loop, so later entries are skipped but the partly
			// filled object is still returned.
			Log.e("Transforming", "There was an error packaging JSON",  e);
		}
		return json;
	}
}
