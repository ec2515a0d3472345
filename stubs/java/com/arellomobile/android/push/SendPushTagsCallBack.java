package com.arellomobile.android.push;

import java.util.Map;

/**
 * Stand-in for Pushwoosh's tags callback (push service).
 */
public interface SendPushTagsCallBack {
	void onSentTagsSuccess(Map<String, String> skippedTags);
}
