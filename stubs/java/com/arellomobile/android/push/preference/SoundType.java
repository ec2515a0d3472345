package com.arellomobile.android.push.preference;

/** Stand-in for Pushwoosh's sound setting (push service). */
public enum SoundType {
	DEFAULT_MODE, NO_SOUND, ALWAYS
}
