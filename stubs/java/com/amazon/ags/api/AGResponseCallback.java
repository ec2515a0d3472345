package com.amazon.ags.api;

/** Stand-in for GameCircle's response callback (game service). */
public interface AGResponseCallback<T> {
	void onComplete(T response);
}
