package com.amazon.ags.api;

/** Stand-in for GameCircle's service callback (game service). */
public interface AmazonGamesCallback {
	void onServiceReady(AmazonGamesClient client);

	void onServiceNotReady(AmazonGamesStatus status);
}
