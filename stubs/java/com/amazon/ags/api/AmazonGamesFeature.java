package com.amazon.ags.api;

/** Stand-in for GameCircle's features (game service). */
public enum AmazonGamesFeature {
	Achievements, Leaderboards, Whispersync
}
