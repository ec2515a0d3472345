package com.amazon.ags.api.achievements;

/** Stand-in for GameCircle's progress answer (game service). */
public class UpdateProgressResponse {
	public final String achievementId;
	public final float progress;

	public UpdateProgressResponse(String achievementId, float progress) {
		this.achievementId = achievementId;
		this.progress = progress;
	}
}
