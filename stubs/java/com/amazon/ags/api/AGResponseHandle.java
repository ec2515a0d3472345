package com.amazon.ags.api;

/**
 * Stand-in for GameCircle's response handle (game service): the answer is ready, and setCallback
 * hands it to the callback.
 */
public class AGResponseHandle<T> {
	private final T response;

	public AGResponseHandle(T response) {
		this.response = response;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		callback.onComplete(response);
	}
}
