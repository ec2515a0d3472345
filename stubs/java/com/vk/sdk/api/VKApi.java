package com.vk.sdk.api;

/** Stand-in for the VK SDK's API method groups (social service). */
public class VKApi {
	public static Methods users() {
		return new Methods("users");
	}

	public static Methods friends() {
		return new Methods("friends");
	}

	public static Methods groups() {
		return new Methods("groups");
	}

	/** The methods of one group, as requests. */
	public static class Methods {
		private final String group;

		Methods(String group) {
			this.group = group;
		}

		public VKRequest get(VKParameters params) {
			return new VKRequest(group + ".get", params);
		}

		public VKRequest isAppUser() {
			return new VKRequest(group + ".isAppUser", null);
		}

		public VKRequest join(VKParameters params) {
			return new VKRequest(group + ".join", params);
		}

		public VKRequest isMember(VKParameters params) {
			return new VKRequest(group + ".isMember", params);
		}
	}
}
