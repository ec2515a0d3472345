package com.vk.sdk.api.model;

import java.util.ArrayList;

/** Stand-in for a VK list of models (social service). */
public class VKList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
