package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's entry point (sign-in service). Signing in takes the user of the VK
 * data file; the token lives until logout or until the service expires it.
 */
public class VKSdk {
	private static VKSdkListener listener;
	private static VKAccessToken token;

	public static void initialize(VKSdkListener sdkListener, String appId) {
		listener = sdkListener;
		VKService.load();
	}

	public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
		token = new VKAccessToken(VKService.userOfFile());
		VKService.signedIn = token.userId;
		listener.onReceiveNewToken(token);
	}

	public static boolean wakeUpSession() {
		return token != null;
	}

	public static VKAccessToken getAccessToken() {
		return token;
	}

	public static void logout() {
		token = null;
		VKService.signedIn = null;
	}

	/** The service's side: the token has expired. */
	public static void expireToken() {
		VKAccessToken expired = token;
		logout();
		listener.onTokenExpired(expired);
	}

	/** The service's side: it wants a captcha before the next call. */
	public static void askForCaptcha() {
		VKError captcha = new VKError(14);
		captcha.errorMessage = "Captcha needed";
		listener.onCaptchaError(captcha);
	}
}
