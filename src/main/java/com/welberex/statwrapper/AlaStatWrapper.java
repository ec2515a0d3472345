/*
 * Static front for the game's stats calls: a session start goes to AppsFlyerAdapter, events go
 * there as JSON while logging is enabled, and revenue goes through AnalyticsFacade. Its state is
 * two static fields that the game sets.
 */
package com.welberex.statwrapper;

import android.content.Context;
import android.util.Log;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.utils.appsflyer.AppsFlyerAdapter;
import com.welberex.properties.WelberexProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stats session and events of the game, sent on through AppsFlyerAdapter and AnalyticsFacade.
 */
public class AlaStatWrapper {
	private static final String TAG = "AlaStatWrapper";

	/**
	 * Empty until setAppVersion is called, so events logged before then carry an empty
	 * app_version.
	 */
	private static String appVersion = "";
	private static boolean eventLoggingEnabled = false;

	public static void loadConfigFromPropertiesFile(File propsFile) {
		WelberexProperties.loadPropertiesFromFile(propsFile);
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static void setEventLoggingEnabled(boolean enabled) {
		eventLoggingEnabled = enabled;
	}

	public static void onStartSession(Context context) {
		AppsFlyerAdapter.trackAppStarts(context);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended");
	}

	/**
	 * Sends the event with its data as JSON, the app version added, while event logging is enabled.
	 */
	public static void logEvent(String eventName, Map<String, String> data) {
		if (!eventLoggingEnabled) {
			return;
		}
		// The data is copied so the caller's map is left unchanged; an app_version key already in
		// data is overwritten.
		Map<String, String> values = new HashMap<String, String>(data);
		values.put("app_version", appVersion);
		AppsFlyerAdapter.trackEvent(eventName, new JSONObject(values).toString());
	}

	public static void revenueTracking(String currency, int cents) {
		// Converts cents to currency units, e.g. 199 cents becomes 1.99; dividing by 100f keeps
		// the fraction that integer division would drop.
		AnalyticsFacade.trackRevenue(currency, cents / 100f);
	}
}
