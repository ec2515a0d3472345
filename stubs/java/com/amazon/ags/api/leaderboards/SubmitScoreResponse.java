package com.amazon.ags.api.leaderboards;

/** Stand-in for GameCircle's submit answer (game service). */
public class SubmitScoreResponse {
	public final String leaderboardId;
	public final long score;

	public SubmitScoreResponse(String leaderboardId, long score) {
		this.leaderboardId = leaderboardId;
		this.score = score;
	}
}
