package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppsFlyer (attribution): each call logs, under the tag "AppsFlyer", what it would
 * send.
 */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";

	public static void setAppsFlyerKey(String key) {
		Log.d(TAG, "key " + key);
	}

	public static void sendTracking(Context context) {
		Log.d(TAG, "app start");
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.d(TAG, "currency " + currencyCode);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.d(TAG, "event " + eventName + " " + eventValue);
	}

	/**
	 * The appsFlyerKey argument is ignored and nothing is sent, while AppsFlyer reports the event
	 * under that key.
	 */
	public static void sendTrackingWithEvent(Context context, String appsFlyerKey, String eventName, String eventValue) {
		Log.d(TAG, "event " + eventName + " " + eventValue);
	}

	public static void setAppUserId(String userId) {
		Log.d(TAG, "user " + userId);
	}
}
