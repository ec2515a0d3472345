/*
 * Unlike the remote VK service, state is one JSON object read by load; calls change only that
 * object, never the file.
 */
package com.vk.sdk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VK service (sign-in and social network): one in-memory VK, loaded from the JSON
 * file the system property "stubs.vk" names (stubs/data/vk.json by default). It answers the API
 * methods the game calls as VK does, {"response": ...} or {"error": {"error_code", "error_msg"}}.
 */
public class VKService {
	private static JSONObject vk;
	static String signedIn;

	static synchronized void load() {
		String dir = System.getProperty("stubs.dir", "stubs");
		File file = new File(System.getProperty("stubs.vk", dir + "/data/vk.json"));
		try {
			vk = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("VK data " + file + " unreadable", e);
		}
	}

	/** The in-memory VK, as the service holds it now. */
	public static JSONObject data() {
		return vk;
	}

	static String userOfFile() {
		return vk.optString("me");
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
	}

	private static JSONArray list(JSONObject map, String key) throws JSONException {
		if (!map.has(key)) {
			map.put(key, new JSONArray());
		}
		return map.getJSONArray(key);
	}

	private static boolean contains(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject user(String id) throws JSONException {
		JSONObject user = new JSONObject(vk.getJSONObject("users").optJSONObject(id).toString());
		return user.put("id", Integer.parseInt(id));
	}

	private static String param(Map<String, Object> params, String key, String otherwise) {
		Object value = params == null ? null : params.get(key);
		return value == null ? otherwise : value.toString();
	}

	public static synchronized JSONObject call(String method, Map<String, Object> params) throws JSONException {
		if (signedIn == null) {
			return error(5, "User authorization failed: no access_token passed.");
		}
		String me = signedIn;
		Object response;
		if (method.equals("users.get")) {
			JSONArray users = new JSONArray();
			for (String id : param(params, "user_id", me).split(",")) {
				if (vk.getJSONObject("users").has(id)) {
					users.put(user(id));
				}
			}
			response = users;
		} else if (method.equals("users.isAppUser")) {
			response = contains(vk.getJSONArray("app_users"), param(params, "user_id", me)) ? 1 : 0;
		} else if (method.equals("friends.get") || method.equals("apps.getFriendsList")) {
			JSONArray friends = list(vk.getJSONObject("friends"), param(params, "user_id", me));
			String type = param(params, "type", null);
			int count = Integer.parseInt(param(params, "count", "5000"));
			JSONArray items = new JSONArray();
			for (int i = 0; i < friends.length() && items.length() < count; i++) {
				String id = friends.getString(i);
				boolean appUser = contains(vk.getJSONArray("app_users"), id);
				// Unlike VK, friends.get honours type here too: "invite" keeps friends not using
				// the app, any other type keeps those who do.
				if (type == null || type.equals("invite") != appUser) {
					items.put(user(id));
				}
			}
			response = new JSONObject().put("count", items.length()).put("items", items);
		} else if (method.equals("groups.join") || method.equals("groups.isMember")) {
			String group = param(params, "group_id", "");
			if (!vk.getJSONObject("groups").has(group)) {
				return error(125, "Invalid group id");
			}
			JSONArray members = vk.getJSONObject("groups").getJSONArray(group);
			String user = param(params, "user_id", me);
			if (method.equals("groups.join") && !contains(members, me)) {
				members.put(Integer.parseInt(me));
			}
			response = method.equals("groups.join") || contains(members, user) ? 1 : 0;
		} else if (method.equals("apps.sendRequest")) {
			JSONArray requests = list(vk.getJSONObject("requests"), param(params, "user_id", ""));
			requests.put(new JSONObject().put("from", Integer.parseInt(me)).put("type", param(params, "type", "request"))
					.put("text", param(params, "text", "")).put("name", param(params, "name", "")));
			// Answers with the recipient's queued request count, where VK returns the new
			// request's id.
			response = requests.length();
		} else if (method.equals("apps.deleteAppRequests")) {
			vk.getJSONObject("requests").remove(me);
			response = 1;
		} else if (method.equals("wall.post")) {
			JSONArray wall = list(vk.getJSONObject("wall"), me);
			wall.put(new JSONObject().put("text", param(params, "message", "")).put("attachments", param(params, "attachments", "")));
			// post_id is the wall's new length here, not a service-assigned id.
			response = new JSONObject().put("post_id", wall.length());
		} else {
			return error(3, "Unknown method passed");
		}
		return new JSONObject().put("response", response);
	}
}
