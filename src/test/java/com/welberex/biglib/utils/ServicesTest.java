/*
 * Checks the static AmazonGameCircleWrapper and PushwooshHelper against the GameCircle and
 * Pushwoosh client classes. Their static fields (progress, scores, notification modes, tags) show
 * what the wrappers passed on. The Pushwoosh tests load WelberexProperties from a temp file before
 * building the activity and deliver pushes as package-named broadcasts. Every listener and
 * callback appends to one events list, which is compared in order.
 */
package com.welberex.biglib.utils;

import static com.EvviTra.GoblinDefenders2VK.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.GetLeaderboardsResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.constants.LeaderboardFilter;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.SendPushTagsCallBack;
import com.arellomobile.android.push.preference.SoundType;
import com.arellomobile.android.push.preference.VibrateType;
import com.welberex.biglib.utils.amazon.AmazonGameCircleWrapper;
import com.welberex.biglib.utils.pushwoosh.PushwooshHelper;
import com.welberex.properties.WelberexProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

/** AmazonGameCircleWrapper and PushwooshHelper. */
@RunWith(HostRunner.class)
public class ServicesTest {
	/**
	 * A fresh list for each test, since JUnit builds a new instance per test. Callbacks append in
	 * the order they run.
	 */
	private final List<String> events = new ArrayList<String>();
	private final PushwooshHelper.PushwooshMessageListener pushListener = new PushwooshHelper.PushwooshMessageListener() {
		public void onPushEventReceived(String event) {
			events.add("event " + event);
		}

		public void onPushMessageReceived(JSONObject message) {
			events.add("message " + message);
		}

		public void onRegister() {
			events.add("register");
		}

		public void onUnregister() {
			events.add("unregister");
		}

		public void onRegistrationError() {
			events.add("registration error");
		}

		public void onUnregistrationError() {
			events.add("unregistration error");
		}
	};

	private static Activity activityWithProperties(String properties) throws Exception {
		File file = File.createTempFile("welberex", ".properties");
		Files.write(file.toPath(), properties.getBytes());
		// Loaded before the activity is built, so PushwooshHelper reads this test's PW_APPID and
		// PW_PROJECT_ID.
		WelberexProperties.loadPropertiesFromFile(file);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void push(Activity activity, String json) {
		// The action is the package name plus ".action.PUSH_MESSAGE_RECEIVE", and the JSON goes in
		// "pw_data_json_string".
		activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", json));
		idle();
	}

	@Test
	public void pushwoosh() throws Exception {
		Activity activity = activityWithProperties("PW_APPID=APP-1\nPW_PROJECT_ID=42\n");
		PushwooshHelper.onCreate(activity, pushListener);
		idle();
		push(activity, "{\"title\":\"Gems\"}");
		// Only the valid JSON delivered while resumed is reported. "not json" adds nothing, and
		// the push between onPause and onResume is dropped.
		push(activity, "not json");
		PushwooshHelper.onPause();
		push(activity, "{\"title\":\"late\"}");
		PushwooshHelper.onResume();
		PushwooshHelper.onNewIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "opened"));
		// An intent without PUSH_RECEIVE_EVENT produces no event.
		PushwooshHelper.onNewIntent(new Intent());
		PushwooshHelper.unregisterForPushNotifications();
		idle();
		assertEquals(List.of("register", "message {\"title\":\"Gems\"}", "event opened", "unregister"), events);

		PushwooshHelper.setMultiNotificationMode();
		PushwooshHelper.setSoundNotificationType(SoundType.NO_SOUND);
		PushwooshHelper.setVibrateNotificationType(VibrateType.ALWAYS);
		PushwooshHelper.startTrackingGeoPushes();
		PushwooshHelper.sendTags(Collections.<String, Object>singletonMap("level", 5), new SendPushTagsCallBack() {
			public void onSentTagsSuccess(Map<String, String> skippedTags) {
				events.add("tags sent");
			}
		});
		assertTrue(PushManager.multiNotificationMode && PushManager.trackingGeoPushes);
		assertEquals(SoundType.NO_SOUND, PushManager.soundType);
		assertEquals(VibrateType.ALWAYS, PushManager.vibrateType);
		assertEquals(5, PushManager.tags.get("level"));
		// The tag callback has already run, and it lands as the fifth event, right after the four
		// checked above.
		assertEquals("tags sent", events.get(4));
		PushwooshHelper.stopTrackingGeoPushes();
		PushwooshHelper.setSimpleNotificationMode();
		assertFalse(PushManager.multiNotificationMode || PushManager.trackingGeoPushes);
		PushManager.customData = "{\"gift\":1}";
		// getCustomData returns PushManager's custom data string unchanged.
		assertEquals("{\"gift\":1}", PushwooshHelper.getCustomData());
	}

	@Test
	public void pushwooshWithoutKeysDoesNothing() throws Exception {
		// An empty PW_PROJECT_ID leaves the helper inactive. No events arrive, and
		// setSimpleNotificationMode leaves the multi mode set just before it untouched.
		Activity activity = activityWithProperties("PW_APPID=APP-1\nPW_PROJECT_ID=\n");
		PushwooshHelper.onCreate(activity, pushListener);
		idle();
		PushManager.multiNotificationMode = true;
		PushwooshHelper.setSimpleNotificationMode();
		push(activity, "{\"title\":\"Gems\"}");
		assertTrue(events.isEmpty());
		assertTrue(PushManager.multiNotificationMode);
	}

	@Test
	public void gameCircleAddsUpAndDoesNothingWhenNotReady() throws Exception {
		AmazonGameCircleWrapper.init(Robolectric.buildActivity(Activity.class).setup().get(), EnumSet.allOf(AmazonGamesFeature.class));
		// Idle lets the client finish starting up before the calls below.
		idle();
		AmazonGameCircleWrapper.setAchievementProgressCallback(response -> events.add("progress " + response.progress));
		AmazonGameCircleWrapper.setAchievementProgress("boss", 40);
		// An increment adds to the last value, so 40 plus 10 gives 50, and scores of 1200 plus 300
		// give 1500. Each step reports through the callback set before it.
		AmazonGameCircleWrapper.incrementAchievementProgress("boss", 10);
		assertEquals(50f, AchievementsClient.progress.get("boss"), 0);
		AmazonGameCircleWrapper.setSubmitScoreCallback(response -> events.add("score " + response.score));
		AmazonGameCircleWrapper.submitLeaderboardScore("waves", 1200);
		AmazonGameCircleWrapper.incrementLeaderboardScore("waves", 300);
		assertEquals(Long.valueOf(1500), LeaderboardsClient.scores.get("waves"));
		assertEquals(List.of("progress 40.0", "progress 50.0", "score 1200", "score 1500"), events);
		// Reads go back to the client: the player score comes back as 1500, and the leaderboard
		// list holds "waves".
		AmazonGameCircleWrapper.getPlayerScore("waves", LeaderboardFilter.GLOBAL_ALL_TIME,
				(AGResponseCallback<GetPlayerScoreResponse>) response -> events.add("read " + response.getScoreValue()));
		AmazonGameCircleWrapper.getLeaderboardList(
				(AGResponseCallback<GetLeaderboardsResponse>) response -> events.add("boards " + response.getLeaderboards()));
		assertTrue(events.containsAll(List.of("read 1500", "boards [waves]")));
		// Compared as a change, because the static overlay counters keep their values between
		// tests.
		int overlays = AchievementsClient.overlaysShown + LeaderboardsClient.overlaysShown;
		AmazonGameCircleWrapper.openAchievementsPage();
		AmazonGameCircleWrapper.openLeaderboardPage();
		assertEquals(overlays + 2, AchievementsClient.overlaysShown + LeaderboardsClient.overlaysShown);
		WhispersyncEventListener sync = new WhispersyncEventListener() {
		};
		AmazonGameCircleWrapper.setCloudSyncListener(sync);
		assertSame(sync, AmazonGamesClient.getWhispersyncClient().listener);
		// The same map is returned on the next call, so the put stays visible.
		AmazonGameCircleWrapper.getGameDataMap().put("gold", "10");
		assertEquals("10", AmazonGameCircleWrapper.getGameDataMap().get("gold"));
		AmazonGameCircleWrapper.onPause();
		// onPause releases the GameCircle client.
		assertTrue(AmazonGamesClient.released);

		// Once disconnected, the wrapper's calls reach neither client and call no callback, so the
		// event count stays as it was.
		AmazonGamesClient.disconnect();
		int seen = events.size();
		AmazonGameCircleWrapper.setAchievementProgress("late", 10);
		AmazonGameCircleWrapper.incrementLeaderboardScore("late", 10);
		AmazonGameCircleWrapper.getPlayerScore("waves", LeaderboardFilter.GLOBAL_ALL_TIME,
				(AGResponseCallback<GetPlayerScoreResponse>) response -> events.add("read"));
		assertFalse(AchievementsClient.progress.containsKey("late") || LeaderboardsClient.scores.containsKey("late"));
		assertEquals(seen, events.size());
	}
}
