/*
 * Covers stats, ads and configuration helpers, mostly by calling their static methods and reading
 * either the lines logged under each library's tag or the fields those libraries expose. Several
 * tests start the game first so that stats and Chartboost are initialised; the SponsorPay and
 * properties tests use the helpers directly. SponsorPayHelper keeps its setup in static fields, so
 * the @Before method clears them and every test starts unconfigured.
 */
package com.EvviTra.GoblinDefenders2VK;

import static com.EvviTra.GoblinDefenders2VK.Game.engine;
import static com.EvviTra.GoblinDefenders2VK.Game.idle;
import static com.EvviTra.GoblinDefenders2VK.Game.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.crashlytics.android.Crashlytics;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.welberex.biglib.utils.appsflyer.AppsFlyerAdapter;
import com.welberex.biglib.utils.chartboost.ChartboostHelper;
import com.welberex.biglib.utils.sponsorpay.SponsorPayHelper;
import com.welberex.properties.PropertiesLoader;
import com.welberex.properties.WelberexProperties;
import com.welberex.statwrapper.AlaStatWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import host.HostRunner;

/** Stats and ads, the start's stats and Chartboost parts, properties, SponsorPay, Chartboost, AppsFlyer, JSONFactory. */
@RunWith(HostRunner.class)
public class StatsAdsTest {

	/**
	 * Writes text to a new temporary .properties file; empty text gives an empty file.
	 */
	private static File file(String text) throws Exception {
		File file = File.createTempFile("props", ".properties");
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	@Test
	public void statsEventsRevenueAndCrashReports() throws Exception {
		Game.start(true);
		// The event's JSON is logged after its name: the map goes in as a JSON string under data,
		// the first string as st1 and the second number as l, together with the app version.
		GoblinDefenders.logEventWelberex("level_end", "a", "b", "c", 1, 2, Collections.singletonMap("wave", "3"));
		String event = log("AppsFlyer").stream().filter(line -> line.startsWith("event level_end ")).findFirst().get();
		JSONObject data = new JSONObject(event.substring("event level_end ".length()));
		assertEquals("{\"wave\":\"3\"}", data.getString("data"));
		assertEquals("a", data.getString("st1"));
		assertEquals("2", data.getString("l"));
		assertEquals("1.0", data.getString("app_version"));
		// With event logging disabled, a later event is dropped and never reaches AppsFlyer.
		AlaStatWrapper.setEventLoggingEnabled(false);
		GoblinDefenders.logEventWelberex("hidden", "a", "b", "c", 1, 2, null);
		assertFalse(log("AppsFlyer").stream().anyMatch(line -> line.startsWith("event hidden")));

		// Revenue is given in cents, so 199 becomes currency EUR and a purchase event of 1.99.
		AlaStatWrapper.revenueTracking("EUR", 199);
		assertTrue(log("AppsFlyer").containsAll(java.util.Arrays.asList("currency EUR", "event purchase 1.99")));
		AppsFlyerAdapter.setUserId("player-1");
		assertTrue(log("AppsFlyer").contains("user player-1"));
		// The Flurry level-end line joins its three arguments with spaces.
		GoblinDefenders.flurryLevelEnd("level", "wave", "3");
		assertTrue(log("flurry").contains("level wave 3"));
		// The user id and checkpoint reach Crashlytics, the checkpoint under the CheckPoint key.
		GoblinDefenders.setUserID("player-1");
		GoblinDefenders.setCheckpoint("boss");
		assertEquals("player-1", Crashlytics.userIdentifier);
		assertEquals("boss", Crashlytics.values.get("CheckPoint"));
	}

	@Test
	public void interstitialIsClosedByTheNextBackPress() throws Exception {
		GoblinDefenders game = Game.start(true).get();
		// showInterstitial is posted to the main thread, hence the idle. The first back press is
		// taken by the open interstitial, so the game does not finish; after the rewarded video is
		// shown, two more presses leave the game finishing.
		GoblinDefenders.showInterstitial("menu");
		idle();
		assertEquals("interstitial menu", Chartboost.shownAd);
		game.onBackPressed();
		assertFalse(game.isFinishing());
		ChartboostHelper.showRewardedVideo("shop");
		ChartboostHelper.cacheMoreApps("shop");
		assertEquals("rewarded video shop", Chartboost.shownAd);
		assertTrue(log("Chartboost").contains("cache more apps shop"));
		game.onBackPressed();
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void offerWallCoinsReachTheEngine() throws Exception {
		GoblinDefenders game = Game.start(true).get();
		// Coins from the completed wall reach the engine on queryGear after the wall's result: 30
		// the first time, then 0 after gotGear, so the same coins are not reported twice.
		GoblinDefenders.gotGear();
		GoblinDefenders.showOfferWall();
		idle();
		IntentForResult wall = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SponsorPayPublisher.ACTION_OFFER_WALL, wall.intent.getAction());
		SponsorPayPublisher.completeOffers(30);
		game.onActivityResult(wall.requestCode, Activity.RESULT_OK, null);
		GoblinDefenders.queryGear();
		GoblinDefenders.gotGear();
		GoblinDefenders.queryGear();
		assertEquals(java.util.Arrays.asList("addGearOfferwall(30)", "addGearOfferwall(0)"),
				engine().subList(engine().size() - 2, engine().size()));
	}

	@Before
	public void forgetSponsorPay() {
		// Clears the helper's static setup so that a start from an earlier test cannot leak into
		// this one.
		for (String field : new String[] { "spAppId", "spSecurityToken", "isSponsorPayEnabled", "spCurrencyServerListener" }) {
			ReflectionHelpers.setStaticField(SponsorPayHelper.class, field, null);
		}
	}

	@Test
	public void sponsorPayHelpersAndDisabledHelpers() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SponsorPayPublisher.brandEngageOffers = true;
		// A start with an app id sets the user. Engagement then opens the brand engage screen, and
		// the notification toggles flip both flags together.
		SponsorPayHelper.start(activity, "app", "token", "player-1", null);
		assertEquals("player-1", SponsorPay.userId);
		SponsorPayHelper.showEngagement(activity);
		assertEquals(SponsorPayPublisher.ACTION_BRAND_ENGAGE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		SponsorPayHelper.disableThanksNotification();
		SponsorPayHelper.disableRewardNotification();
		assertFalse(SPBrandEngageClient.INSTANCE.showRewardsNotification || SponsorPayPublisher.coinNotification);
		SponsorPayHelper.enableThanksNotification();
		SponsorPayHelper.enableRewardNotification();
		assertTrue(SPBrandEngageClient.INSTANCE.showRewardsNotification && SponsorPayPublisher.coinNotification);
		SponsorPayHelper.reportActionCompleted("tutorial");
		assertTrue(SponsorPayAdvertiser.reportedActions.contains("tutorial"));

		forgetSponsorPay();
		// An empty app id leaves SponsorPay disabled: the offer wall is not opened, actions are
		// not reported and the user set by the earlier start is kept.
		SponsorPayHelper.start(activity, "", "token", "player-2", null);
		SponsorPayHelper.showOfferwall(activity);
		SponsorPayHelper.reportActionCompleted("ignored");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(SponsorPayAdvertiser.reportedActions.contains("ignored"));
		assertEquals("player-1", SponsorPay.userId);

		Chartboost.shownAd = null;
		// A blank Chartboost app id in the loaded properties disables the helper, so no
		// interstitial is shown and back presses are not consumed.
		WelberexProperties.loadPropertiesFromFile(file("chartboost_app_id=\nchartboost_app_signature=sig\n"));
		ChartboostHelper.showInterstitial("menu");
		assertNull(Chartboost.shownAd);
		assertFalse(ChartboostHelper.onBackPressed());
	}

	@Test
	public void propertiesComeFromFileThenApkThenManifest() throws Exception {
		// Properties are loaded from the app first. A file then overrides a key it contains, and
		// loading an empty file brings back the app's own value, false here.
		WelberexProperties.loadProperties(RuntimeEnvironment.getApplication());
		WelberexProperties.loadPropertiesFromFile(file("isDistributionBuild=file\n"));
		assertEquals("file", WelberexProperties.getProperty("isDistributionBuild"));
		WelberexProperties.loadPropertiesFromFile(file(""));
		assertEquals("false", WelberexProperties.getProperty("isDistributionBuild"));

		Properties xml = new Properties();
		xml.setProperty("k", "xml");
		File xmlFile = file("");
		try (FileOutputStream out = new FileOutputStream(xmlFile)) {
			xml.storeToXML(out, null);
		}
		assertEquals("xml", PropertiesLoader.loadPropertiesFromFile(xmlFile).getProperty("k"));
		assertTrue(PropertiesLoader.loadPropertiesFromFile(new File("/nonexistent/x")).isEmpty());
		assertTrue(PropertiesLoader.loadPropertiesFromFile(file("dir=C:\\users\\x\n")).isEmpty());

		// A zip holding classes.dex and a properties entry acts as the APK: storing replaces the
		// existing entry and adds a new one, which leaves three entries.
		File zip = File.createTempFile("apk", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("classes.dex"));
			out.write(1);
			out.putNextEntry(new ZipEntry("META-INF/welberex.properties"));
			out.write("k=old\n".getBytes());
		}
		assertEquals("old", PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "META-INF/welberex.properties").getProperty("k"));
		Properties fresh = new Properties();
		fresh.setProperty("k", "new");
		assertTrue(PropertiesLoader.storePropertiesToZip(zip, "META-INF/welberex.properties", fresh));
		assertTrue(PropertiesLoader.storePropertiesToZip(zip, "extra.properties", fresh));
		assertEquals("new", PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "META-INF/welberex.properties").getProperty("k"));
		assertEquals("new", PropertiesLoader.loadPropertiesFromZip(zip.getPath(), "extra.properties").getProperty("k"));
		assertEquals(3, new java.util.zip.ZipFile(zip).size());

		// Cut to 42 bytes, the zip cannot be rewritten: the store returns false and leaves the
		// file byte for byte as it was.
		byte[] whole = Files.readAllBytes(zip.toPath());
		Files.write(zip.toPath(), Arrays.copyOf(whole, 42));
		byte[] truncated = Files.readAllBytes(zip.toPath());
		assertFalse(PropertiesLoader.storePropertiesToZip(zip, "extra.properties", fresh));
		assertArrayEquals(truncated, Files.readAllBytes(zip.toPath()));
	}

	@Test
	public void jsonFactory() {
		// A null map gives null, and a map becomes a JSONObject with the same string values.
		assertNull(JSONFactory.getJSON(null));
		assertEquals("{\"a\":\"1\"}", JSONFactory.getJSON(Collections.singletonMap("a", "1")).toString());
	}
}
