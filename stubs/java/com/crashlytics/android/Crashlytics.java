/*
 * Sends nothing, unlike Crashlytics; calls only fill these fields.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Crashlytics (crash reports): keeps what it is given.
 */
public class Crashlytics {
	public static boolean started;
	public static String userIdentifier;
	public static final Map<String, String> values = new HashMap<String, String>();

	public static void start(Context context) {
		started = true;
	}

	public static void setUserIdentifier(String identifier) {
		userIdentifier = identifier;
	}

	public static void setString(String key, String value) {
		values.put(key, value);
	}
}
