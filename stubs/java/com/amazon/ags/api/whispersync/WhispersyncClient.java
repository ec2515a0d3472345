package com.amazon.ags.api.whispersync;

/** Stand-in for GameCircle's Whispersync client (game service): one game data map in memory. */
public class WhispersyncClient {
	public WhispersyncEventListener listener;
	private final GameDataMap gameData = new GameDataMap();

	public void setWhispersyncEventListener(WhispersyncEventListener eventListener) {
		listener = eventListener;
	}

	public GameDataMap getGameData() {
		return gameData;
	}
}
