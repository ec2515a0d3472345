package com.amazon.ags.api.leaderboards;

/** Stand-in for GameCircle's player score answer (game service); -1 when there is none. */
public class GetPlayerScoreResponse {
	private final long score;

	public GetPlayerScoreResponse(long score) {
		this.score = score;
	}

	public long getScoreValue() {
		return score;
	}
}
