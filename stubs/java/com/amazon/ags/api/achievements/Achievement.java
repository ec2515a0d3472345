package com.amazon.ags.api.achievements;

/** Stand-in for a GameCircle achievement (game service). */
public class Achievement {
	private final String id;
	private final float progress;

	public Achievement(String id, float progress) {
		this.id = id;
		this.progress = progress;
	}

	public String getId() {
		return id;
	}

	public float getProgress() {
		return progress;
	}
}
