package org.fmod;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for FMOD's Java side (the sound engine): init and close are only logged.
 */
public class FMOD {
	public static void init(Context context) {
		Log.d("FMOD", "init");
	}

	public static void close() {
		Log.d("FMOD", "close");
	}
}
