/*
 * Drives the running game through the static calls the engine makes and checks what each one does:
 * the start, configuration changes and window focus, alert and review dialogs, outgoing intents,
 * alarm-based local notifications and device facts. Each test begins from start(), which boots the
 * activity with Play billing present. Most results are read back from the lines logged under the
 * Engine tag through Game.engine(). Dialogs are found as the latest one shown and clicked on the
 * main looper, so every click is followed by an idle that lets the posted callbacks run before the
 * asserts.
 */
package com.EvviTra.GoblinDefenders2VK;

import static com.EvviTra.GoblinDefenders2VK.Game.engine;
import static com.EvviTra.GoblinDefenders2VK.Game.idle;
import static com.EvviTra.GoblinDefenders2VK.Game.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.HostRunner;

/** The start, dialogs and intents, local notifications, facts. */
@RunWith(HostRunner.class)
public class GameTest {
	/**
	 * Controller and activity of the game started before each test; tests that pause or destroy it
	 * act on this same instance.
	 */
	private ActivityController<GoblinDefenders> controller;
	private GoblinDefenders game;

	@Before
	public void start() throws Exception {
		// Starts the stub server, installs the billing service and runs the activity through
		// setup, then drains the main looper, so the start's log lines exist before any test body
		// runs.
		controller = Game.start(true);
		game = controller.get();
	}

	@Test
	public void startSetsUpTheGameAndKeepsTheDeviceUuid() throws Exception {
		// The start writes welberex.properties into the files directory, and its placeholder
		// Chartboost id is the one Chartboost is then started with.
		String props = new String(Files.readAllBytes(new File(game.getFilesDir(), "welberex.properties").toPath()));
		assertTrue(props.contains("chartboost_app_id=YOUR_CHARTBOOST_APP_ID"));
		assertTrue(engine().contains("openInbox()"));
		assertTrue(log("AppsFlyer").contains("app start"));
		assertTrue(log("Chartboost").contains("start YOUR_CHARTBOOST_APP_ID"));
		// Visibility follows the lifecycle: true after resume and false after pause, which the
		// fired-alarm test relies on.
		assertTrue(GoblinDefendersApplication.isActivityVisible());
		assertTrue(FlurryAgent.isSessionActive());
		controller.pause();
		assertFalse(GoblinDefendersApplication.isActivityVisible());
		// Destroys the first instance and starts a second one; both starts log the device UUID,
		// and the two equal lines show that the second start read back the stored value instead of
		// making a new one.
		controller.stop().destroy();
		Game.start(true);
		assertEquals(2, log("Device UUID").size());
		assertEquals(log("Device UUID").get(0), log("Device UUID").get(1));
	}

	@Test
	public void anotherLanguageTellsTheEngineAndFocusHidesTheBars() {
		Configuration config = new Configuration(game.getResources().getConfiguration());
		// A change with the same locale must not reach the engine; only a different locale, French
		// here, yields exactly one localeChanged(). openInbox() still counts once and the
		// controller keeps the same activity, so the activity handles the change itself without
		// being recreated.
		controller.configurationChange(config);
		assertFalse(engine().contains("localeChanged()"));
		config.setLocale(Locale.FRENCH);
		controller.configurationChange(config);
		assertEquals(1, engine().stream().filter("localeChanged()"::equals).count());
		assertEquals(1, engine().stream().filter("openInbox()"::equals).count());
		assertTrue(game == controller.get());
		// Gaining focus sets the immersive sticky flag on the decor view, which keeps the system
		// bars hidden.
		game.onWindowFocusChanged(true);
		assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}

	/**
	 * Drains the looper first, so a dialog posted by a static show call exists before it is looked
	 * up.
	 */
	private AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Clicks one button of the latest dialog, then idles again so the engine call made by the
	 * click handler has run.
	 */
	private void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void alertsAnswerTheEngine() {
		// Only the positive button sends the alert's id, 7 here, to the engine; the negative
		// button sends nothing.
		GoblinDefenders.showAlert(7, "Title", "Message", "No", "Yes");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(engine().contains("sendEvent(7)"));
		GoblinDefenders.showAlert(7, "Title", "Message", "No", "Yes");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(engine().contains("sendEvent(7)"));

		// In the profile dialog the positive button asks for a sync, while both the negative
		// button and cancelling ask for a clean profile, which is why the count is 2.
		GoblinDefenders.showAlertProfile("Profile", "Sync?", "Clean", "Sync");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(engine().contains("syncProgress()"));
		GoblinDefenders.showAlertProfile("Profile", "Sync?", "Clean", "Sync");
		click(DialogInterface.BUTTON_NEGATIVE);
		GoblinDefenders.showAlertProfile("Profile", "Sync?", "Clean", "Sync");
		dialog().cancel();
		idle();
		assertEquals(2, engine().stream().filter("requestCleanProfile()"::equals).count());

		GoblinDefenders.showExitAlert("Exit", "Leave?", "Yes", "No");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(engine().contains("exitGame()"));
	}

	@Test
	public void reviewOpensTheMarketOrAnswersLaterOrNo() {
		// The positive button opens the market page of the listed package, which is not this app's
		// own bundle ID. Across the three clicks the engine must receive the review results 0, 1
		// and 2.
		GoblinDefenders.showReview("Rate us", "Yes", "Later", "No");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.welberex.GoblinDefenders1",
				shadowOf(game).getNextStartedActivity().getData().toString());
		GoblinDefenders.showReview("Rate us", "Yes", "Later", "No");
		click(DialogInterface.BUTTON_NEUTRAL);
		GoblinDefenders.showReview("Rate us", "Yes", "Later", "No");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(engine().containsAll(java.util.Arrays.asList("reviewResult(1)", "reviewResult(0)", "reviewResult(2)")));
	}

	@Test
	public void mailUrlsAndUpdates() {
		// The mail is sent as a chooser whose inner intent, under EXTRA_INTENT, holds the address
		// and a subject made of the game tag, the version with its code in brackets, the device
		// name and the firmware release.
		GoblinDefenders.showMail("<b>help</b>");
		Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("GD2 ver:1.0(1) device:"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("firmware:" + Build.VERSION.RELEASE));

		GoblinDefenders.openUrl("vk://vk.example/club1");
		assertEquals("http://vk.example/club1", shadowOf(game).getNextStartedActivity().getDataString());
		GoblinDefenders.updateGame("market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(game).getNextStartedActivity().getDataString());
		GoblinDefenders.hideMainActivity();
		assertTrue(shadowOf(game).isTaskMovedToBack());

		// Once activity checking is on, intents that nothing resolves are not started: openUrl
		// then starts nothing, and showMail falls back to a toast.
		shadowOf(game.getApplication()).checkActivities(true);
		GoblinDefenders.openUrl("nothing-opens-this");
		assertNull(shadowOf(game).getNextStartedActivity());
		GoblinDefenders.showMail("help");
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationsAreScheduledTimedAndRemoved() {
		// The delay is given in seconds: 600 becomes an RTC_WAKEUP alarm about 600000 ms from now,
		// with 2 s allowed for drift.
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		GoblinDefenders.sendNotification(600, "Come back", "5");
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 600_000, alarm.getTriggerAtMs(), 2000);
		// Answers whole seconds left, 598 to 600 once elapsed time is allowed for, and -1 for an
		// id that has no alarm or whose alarm was removed.
		int left = GoblinDefenders.timeToNotificationWithId("5");
		assertTrue(left >= 598 && left <= 600);
		assertEquals(-1, GoblinDefenders.timeToNotificationWithId("9"));
		GoblinDefenders.removeNotificationWithId("5");
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(-1, GoblinDefenders.timeToNotificationWithId("5"));
		// With a null id, the lookup under "0" answers about 60 after alarms set at 60 and then 90
		// s, within 2 s.
		GoblinDefenders.sendNotification(60, "Come back", null);
		GoblinDefenders.sendNotification(90, "Come back", null);
		assertEquals(60, GoblinDefenders.timeToNotificationWithId("0"), 2);
	}

	@Test
	public void firedAlarmNotifiesOnlyWhileTheGameIsNotVisible() throws Exception {
		// Firing the alarm's PendingIntent while the game is visible posts nothing. After a pause,
		// the same alarm posts notification 5, the number taken from the id "5", with the app name
		// as its title and the message as its text.
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		GoblinDefenders.sendNotification(60, "Come back", "5");
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		alarm.operation.send();
		idle();
		assertEquals(0, shadowOf(notifications).size());
		controller.pause();
		alarm.operation.send();
		idle();
		Notification posted = shadowOf(notifications).getNotification(5);
		assertEquals("Goblin Defenders 2", shadowOf(posted).getContentTitle());
		assertEquals("Come back", shadowOf(posted).getContentText());
		assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
		// Receiver intents with no id, or with a non-numeric id, post nothing and each log one
		// line under the error tag, so the notification count stays at 1 and the error count
		// reaches 2.
		new AlarmReceiver().onReceive(game, new Intent().putExtra("str", "no id"));
		new AlarmReceiver().onReceive(game, new Intent().putExtra("str", "bad id").putExtra("id", "x"));
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(2, log("error").size());
	}

	@Test
	public void facts() {
		// Build fields are overwritten to test getDeviceName. It capitalises the manufacturer and
		// puts it before the model, so SM-G900 becomes Samsung SM-G900. When the model already
		// starts with the manufacturer, only the model is capitalised, so "samsung galaxy" becomes
		// Samsung galaxy.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM-G900");
		assertEquals("Samsung SM-G900", GoblinDefenders.getDeviceName());
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "samsung galaxy");
		assertEquals("Samsung galaxy", GoblinDefenders.getDeviceName());
		// These facts come from the build's properties and manifest: version name 1.0 and the
		// package name as bundle ID.
		assertFalse(GoblinDefenders.isDistributionBuild());
		assertEquals("1.0", GoblinDefenders.buildNumber());
		assertEquals("com.EvviTra.GoblinDefenders2VK", GoblinDefenders.bundleID());
		assertTrue(GoblinDefenders.isNeedsUpdate());
	}
}
