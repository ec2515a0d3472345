package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.preference.SoundType;
import com.arellomobile.android.push.preference.VibrateType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Pushwoosh's PushManager (push service). Registering and unregistering answer with
 * the app's register broadcast; settings, tags and the device's custom data are kept here.
 */
public class PushManager {
	public static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";

	public static String customData = "";
	public static boolean multiNotificationMode;
	public static SoundType soundType = SoundType.DEFAULT_MODE;
	public static VibrateType vibrateType = VibrateType.DEFAULT_MODE;
	public static boolean trackingGeoPushes;
	public static final Map<String, Object> tags = new HashMap<String, Object>();

	private final Context context;
	private String deviceToken;

	private PushManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PushManager getInstance(Context context) {
		return new PushManager(context);
	}

	public void onStartup(Context context) throws Exception {
	}

	private void broadcast(String event, String value) {
		Intent intent = new Intent(context.getPackageName() + "." + REGISTER_BROAD_CAST_ACTION);
		intent.putExtra(event, value);
		context.sendBroadcast(intent);
	}

	public void registerForPushNotifications() {
		// The token is a random UUID made on the spot, not a registration id from the push
		// platform.
		deviceToken = UUID.randomUUID().toString();
		broadcast("REGISTER_EVENT", deviceToken);
	}

	public void unregisterForPushNotifications() {
		broadcast("UNREGISTER_EVENT", deviceToken);
		deviceToken = null;
	}

	public void startTrackingGeoPushes() {
		trackingGeoPushes = true;
	}

	public void stopTrackingGeoPushes() {
		trackingGeoPushes = false;
	}

	public String getCustomData() {
		return customData;
	}

	public static void setMultiNotificationMode(Context context) {
		multiNotificationMode = true;
	}

	public static void setSimpleNotificationMode(Context context) {
		multiNotificationMode = false;
	}

	public static void setSoundNotificationType(Context context, SoundType type) {
		soundType = type;
	}

	public static void setVibrateNotificationType(Context context, VibrateType type) {
		vibrateType = type;
	}

	public static void sendTags(Context context, Map<String, Object> newTags, SendPushTagsCallBack callBack) {
		// Success is reported at once with an empty map and nothing goes over the network, while
		// Pushwoosh sends the tags to its servers first.
		tags.putAll(newTags);
		callBack.onSentTagsSuccess(new HashMap<String, String>());
	}
}
