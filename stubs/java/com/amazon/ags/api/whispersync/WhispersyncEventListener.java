package com.amazon.ags.api.whispersync;

/** Stand-in for GameCircle's Whispersync listener (game service). */
public abstract class WhispersyncEventListener {
	public void onNewCloudData() {
	}
}
