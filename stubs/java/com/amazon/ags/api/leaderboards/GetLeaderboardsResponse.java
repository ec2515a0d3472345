package com.amazon.ags.api.leaderboards;

import java.util.List;

/** Stand-in for GameCircle's leaderboard list answer (game service): the leaderboards' ids. */
public class GetLeaderboardsResponse {
	private final List<String> leaderboards;

	public GetLeaderboardsResponse(List<String> leaderboards) {
		this.leaderboards = leaderboards;
	}

	public List<String> getLeaderboards() {
		return leaderboards;
	}
}
