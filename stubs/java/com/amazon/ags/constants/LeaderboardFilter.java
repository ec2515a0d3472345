package com.amazon.ags.constants;

/** Stand-in for GameCircle's score filters (game service). */
public enum LeaderboardFilter {
	GLOBAL_ALL_TIME, GLOBAL_WEEK, GLOBAL_DAY, FRIENDS_ALL_TIME
}
