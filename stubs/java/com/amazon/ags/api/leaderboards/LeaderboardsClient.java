package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for GameCircle's leaderboards client (game service): the player's scores kept in
 * memory.
 */
public class LeaderboardsClient {
	public static final Map<String, Long> scores = new LinkedHashMap<String, Long>();
	public static int overlaysShown;

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		scores.put(leaderboardId, score);
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(leaderboardId, score));
	}

	public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) {
		// The filter is ignored, and the single stored score is returned, while GameCircle answers
		// for the time span and group the filter names.
		Long score = scores.get(leaderboardId);
		return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse(score == null ? -1 : score));
	}

	public AGResponseHandle<GetLeaderboardsResponse> getLeaderboards() {
		return new AGResponseHandle<GetLeaderboardsResponse>(new GetLeaderboardsResponse(new ArrayList<String>(scores.keySet())));
	}

	public void showLeaderboardsOverlay() {
		overlaysShown++;
	}
}
