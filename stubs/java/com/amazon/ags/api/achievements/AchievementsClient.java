package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GameCircle's achievements client (game service): progress kept in memory.
 */
public class AchievementsClient {
	public static final Map<String, Float> progress = new HashMap<String, Float>();
	public static int overlaysShown;

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		progress.put(achievementId, percentComplete);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(achievementId, percentComplete));
	}

	public AGResponseHandle<GetAchievementResponse> getAchievement(String achievementId) {
		Float stored = progress.get(achievementId);
		return new AGResponseHandle<GetAchievementResponse>(
				new GetAchievementResponse(new Achievement(stored == null ? 0 : stored)));
	}

	/**
	 * Each call here only adds one to overlaysShown, where GameCircle opens its achievements
	 * overlay.
	 */
	public void showAchievementsOverlay() {
		overlaysShown++;
	}
}
