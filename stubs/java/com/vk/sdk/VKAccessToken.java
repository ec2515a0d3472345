package com.vk.sdk;

/** Stand-in for a VK access token (sign-in service). */
public class VKAccessToken {
	public final String userId;

	public VKAccessToken(String userId) {
		this.userId = userId;
	}
}
