package com.vk.sdk.api;

import org.json.JSONObject;

/** Stand-in for a VK API answer (social service): the JSON and the model parsed from it. */
public class VKResponse {
	public JSONObject json;
	public Object parsedModel;
	public VKRequest request;
}
