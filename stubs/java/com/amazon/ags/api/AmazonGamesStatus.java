package com.amazon.ags.api;

/** Stand-in for GameCircle's service states (game service). */
public enum AmazonGamesStatus {
	INITIALIZING, SERVICE_CONNECTED, SERVICE_DISCONNECTED, CANNOT_AUTHORIZE, NOT_AUTHORIZED
}
