package com.amazon.ags.api.overlay;

/** Stand-in for GameCircle's pop-up positions (game service). */
public enum PopUpLocation {
	TOP_CENTER, BOTTOM_CENTER
}
