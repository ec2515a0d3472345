package com.EvviTra.GoblinDefenders2VK;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.PlayStoreBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import host.PlayStore;
import host.StubServer;

/** Starts the game as Android does and reads what it hands the engine from the log. */
public class Game {
	public static PlayStoreBillingService store;

	public static ActivityController<GoblinDefenders> start(boolean withPlayStore) throws Exception {
		StubServer.start();
		store = withPlayStore ? PlayStore.install() : null;
		ActivityController<GoblinDefenders> game = Robolectric.buildActivity(GoblinDefenders.class).setup();
		idle();
		return game;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** What the engine was told (libgame's lines). */
	public static List<String> engine() {
		return log("Engine");
	}

	/** What EasyNDK handed the engine, as "name json". */
	public static List<String> ndk() {
		return log("EasyNDK");
	}

	/** Lets background work finish until the condition holds. */
	public static void until(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("never " + what);
	}

	/** Lets background work finish until a line starting with text is logged under tag. */
	public static void await(final String tag, final String text) throws InterruptedException {
		until(() -> log(tag).stream().anyMatch(line -> line.startsWith(text)), tag + " " + text + " in " + log(tag));
	}
}
