package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.EvviTra.GoblinDefenders2VK.GoblinDefenders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric here) builds GoblinDefenders through its lifecycle, with the
 * Play Store's billing service and the servers' stand-in up, and the log on the console.
 */
@RunWith(HostRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		StubServer.start();
		PlayStore.install();
		ActivityController<GoblinDefenders> game = Robolectric.buildActivity(GoblinDefenders.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().stop().destroy();
	}
}
