package com.vk.sdk.api.model;

import org.json.JSONObject;

/** Stand-in for a VK user (social service). */
public class VKApiUser {
	public int id;
	public String first_name;
	public String last_name;
	public String photo_50;
	public String photo_100;
	public String photo_200;

	public int getId() {
		return id;
	}

	static VKApiUser parse(JSONObject json) {
		VKApiUser user = new VKApiUser();
		user.id = json.optInt("id");
		user.first_name = json.optString("first_name");
		user.last_name = json.optString("last_name");
		user.photo_50 = json.optString("photo_50", null);
		user.photo_100 = json.optString("photo_100", null);
		user.photo_200 = json.optString("photo_200", null);
		return user;
	}
}
