package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONException;

/** Stand-in for a VK list of users (social service). */
public class VKUsersArray extends VKList<VKApiUser> {
	private static final long serialVersionUID = 1L;

	public static VKUsersArray parse(JSONArray users) throws JSONException {
		VKUsersArray array = new VKUsersArray();
		for (int i = 0; i < users.length(); i++) {
			array.add(VKApiUser.parse(users.getJSONObject(i)));
		}
		return array;
	}
}
