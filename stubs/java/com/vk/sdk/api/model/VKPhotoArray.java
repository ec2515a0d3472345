package com.vk.sdk.api.model;

/** Stand-in for a VK list of photos (social service). */
public class VKPhotoArray extends VKList<VKApiPhoto> {
	private static final long serialVersionUID = 1L;
}
