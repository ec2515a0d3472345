package com.vk.sdk;

/** Stand-in for the VK SDK's permission names (sign-in service). */
public class VKScope {
	public static final String NOTIFY = "notify";
	public static final String FRIENDS = "friends";
	public static final String PHOTOS = "photos";
	public static final String WALL = "wall";
	public static final String GROUPS = "groups";
	public static final String OFFLINE = "offline";
}
