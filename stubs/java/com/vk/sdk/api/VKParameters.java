package com.vk.sdk.api;

import java.util.HashMap;

/** Stand-in for the VK SDK's request parameters (social service). */
public class VKParameters extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public static VKParameters from(Object... keysAndValues) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i].toString(), keysAndValues[i + 1]);
		}
		return params;
	}
}
