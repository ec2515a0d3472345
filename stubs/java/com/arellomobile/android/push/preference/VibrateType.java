package com.arellomobile.android.push.preference;

/** Stand-in for Pushwoosh's vibration setting (push service). */
public enum VibrateType {
	DEFAULT_MODE, NO_VIBRATE, ALWAYS
}
