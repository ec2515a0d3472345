package com.vk.sdk.api.model;

/** Stand-in for a VK photo (social service), named by its attachment string. */
public class VKApiPhoto {
	public final String photo;

	public VKApiPhoto(String photo) {
		this.photo = photo;
	}
}
