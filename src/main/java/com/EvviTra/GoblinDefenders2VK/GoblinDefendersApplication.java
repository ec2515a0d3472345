package com.EvviTra.GoblinDefenders2VK;

import android.app.Application;

/**
 * The game's Application. It tracks whether the game's activity is on screen, so that
 * AlarmReceiver posts notifications only while the game is not visible.
 */
public class GoblinDefendersApplication extends Application {
	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
