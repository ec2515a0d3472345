package com.amazon.ags.api.achievements;

/** Stand-in for GameCircle's achievement answer (game service). */
public class GetAchievementResponse {
	private final Achievement achievement;

	public GetAchievementResponse(Achievement achievement) {
		this.achievement = achievement;
	}

	public Achievement getAchievement() {
		return achievement;
	}
}
