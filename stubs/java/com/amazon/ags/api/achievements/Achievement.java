package com.amazon.ags.api.achievements;

/** Stand-in for a GameCircle achievement (game service). */
public class Achievement {
	private final float progress;

	public Achievement(float progress) {
		this.progress = progress;
	}

	public float getProgress() {
		return progress;
	}
}
