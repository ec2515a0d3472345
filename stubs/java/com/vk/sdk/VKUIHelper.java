package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the VK SDK's UI helper (sign-in service): keeps the activity on top. */
public class VKUIHelper {
	private static Activity topActivity;

	public static Activity getTopActivity() {
		return topActivity;
	}

	public static void onResume(Activity activity) {
		topActivity = activity;
	}

	public static void onDestroy(Activity activity) {
		if (topActivity == activity) {
			topActivity = null;
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
