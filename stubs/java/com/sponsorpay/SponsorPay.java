package com.sponsorpay;

import android.app.Activity;

/**
 * Stand-in for SponsorPay (offer wall, ads): start keeps the credentials of the session.
 */
public class SponsorPay {
	public static String appId;
	public static String userId;

	public static String start(String spAppId, String spUserId, String securityToken, Activity activity) {
		appId = spAppId;
		userId = spUserId;
		return spAppId;
	}

	public static boolean isStarted() {
		return appId != null;
	}
}
