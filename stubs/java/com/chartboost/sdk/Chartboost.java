/*
 * Unlike the Chartboost SDK, no ad is fetched or drawn and the delegate is never called: calls
 * only log, and a show call records its ad in shownAd.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Chartboost (ads). A shown ad is logged under the tag "Chartboost" and stays shown
 * until onBackPressed closes it.
 */
public class Chartboost {
	private static final String TAG = "Chartboost";

	public static String appId;
	public static ChartboostDelegate delegate;
	public static String shownAd;

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
		Log.d(TAG, "start " + id);
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
		Log.d(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
	}

	/** Closes the shown ad: true when there was one. */
	public static boolean onBackPressed() {
		boolean closed = shownAd != null;
		shownAd = null;
		return closed;
	}

	private static void show(String kind, String location) {
		shownAd = kind + " " + location;
		Log.d(TAG, "show " + shownAd);
	}

	public static void showInterstitial(String location) {
		show("interstitial", location);
	}

	public static void showRewardedVideo(String location) {
		show("rewarded video", location);
	}

	public static void showMoreApps(String location) {
		show("more apps", location);
	}

	public static void cacheInterstitial(String location) {
		Log.d(TAG, "cache interstitial " + location);
	}

	public static void cacheRewardedVideo(String location) {
		Log.d(TAG, "cache rewarded video " + location);
	}

	public static void cacheMoreApps(String location) {
		Log.d(TAG, "cache more apps " + location);
	}
}
