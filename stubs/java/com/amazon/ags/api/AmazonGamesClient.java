package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

/**
 * Stand-in for Amazon GameCircle's client (game service). Initialising reports the service ready
 * on the main looper; achievements, scores and game data are kept in memory.
 */
public class AmazonGamesClient {
	private static final WhispersyncClient whispersync = new WhispersyncClient();
	private static AmazonGamesClient instance;
	private static AmazonGamesCallback gamesCallback;

	public static boolean released;
	public PopUpLocation popUpLocation;
	private final AchievementsClient achievements = new AchievementsClient();
	private final LeaderboardsClient leaderboards = new LeaderboardsClient();

	/**
	 * The activity and features are ignored, and the service always comes up ready, while
	 * GameCircle can call onServiceNotReady instead, for example when it cannot authorize.
	 */
	public static void initialize(Activity activity, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		if (instance == null) {
			instance = new AmazonGamesClient();
		}
		released = false;
		gamesCallback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady(instance);
			}
		});
	}

	/** The service's side: it has gone away. */
	public static void disconnect() {
		gamesCallback.onServiceNotReady(AmazonGamesStatus.SERVICE_DISCONNECTED);
	}

	public static void release() {
		released = true;
	}

	public static void shutdown() {
		instance = null;
	}

	public void setPopUpLocation(PopUpLocation location) {
		popUpLocation = location;
	}

	public AchievementsClient getAchievementsClient() {
		return achievements;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return leaderboards;
	}

	public static WhispersyncClient getWhispersyncClient() {
		return whispersync;
	}
}
