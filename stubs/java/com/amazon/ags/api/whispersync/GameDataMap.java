package com.amazon.ags.api.whispersync;

import java.util.HashMap;

/** Stand-in for GameCircle's synced game data (game service). */
public class GameDataMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
