/*
 * Exercises purchases first through the game's static calls and then through the billing helper
 * directly. Game.start(true) installs a Play Store billing service to run them against, and
 * Game.start(false) installs none. Game results appear under the Engine tag as setInAppPrice,
 * priceQueryOver and completeTransaction lines; a completeTransaction ending in 1 is what a
 * cancelled or unverified purchase yields. Some answers arrive off the main thread, so these tests
 * wait with Game.await or Game.until instead of a single idle.
 */
package com.EvviTra.GoblinDefenders2VK;

import static com.EvviTra.GoblinDefenders2VK.Game.await;
import static com.EvviTra.GoblinDefenders2VK.Game.engine;
import static com.EvviTra.GoblinDefenders2VK.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welberex.biglib.payments.googleplay.iabhelper.IabException;
import com.welberex.biglib.payments.googleplay.iabhelper.IabHelper;
import com.welberex.biglib.payments.googleplay.iabhelper.IabResult;
import com.welberex.biglib.payments.googleplay.iabhelper.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.HostRunner;

/** The game's Google Play purchases, and the helper's rules. */
@RunWith(HostRunner.class)
public class PlayPurchasesTest {
	/**
	 * Product ids from the game's catalogue, shared by the game calls and the helper calls below.
	 */
	private static final String GEMS = "com.evvitra.goblindefenders2vk.50gems.1usd";
	private static final String FOX = "com.evvitra.goblindefenders2vk.fox";
	/**
	 * Key string passed to each IabHelper built below.
	 */
	private static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAibnFm5epZPp1gZScHtuHBA39gCDbvcwnPu60mncYUlq7PMZfRI66kAjxYxwFYwCQYUdsC7/OdV1K441JQNq57uzlYuZekhAz+XJKhywXq+966va23FcaeRU7+iIPq5QEXltmZp3uefiNqH4L8W7JeSAIObQlFlX1VKXbc5940UEVcJpd7G0jRdlVvrl/K8XumoIyjYbR2iX+k9ayKI1DZLiJqsxMW3KktqIzd+/tkyVLyLyFmc+5Dxtwv2rrmx9RysdKRNNLyZe8X3UA2FpqZ8IDmHgw3DJ1pAoN3NxD7bZ2I8+mnFzFPIotVZ0v9wv1d2oCudpoAlQC9Ayz/1MeHwIDAQAB";

	@Test
	public void pricesReachTheEngineOrTheQueryFailsOffline() throws Exception {
		GoblinDefenders game = Game.start(true).get();
		// With the network up, the query reports a price for each of 18 products, GEMS at $0.99,
		// and ends with priceQueryOver(true).
		GoblinDefenders.getInAppDetails();
		assertTrue(engine().contains("setInAppPrice(" + GEMS + ", $0.99)"));
		assertEquals(18, engine().stream().filter(line -> line.startsWith("setInAppPrice(")).count());
		assertTrue(engine().contains("priceQueryOver(true)"));

		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Once both mobile and wifi are marked disconnected, the next query ends with
		// priceQueryOver(false).
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		GoblinDefenders.getInAppDetails();
		assertTrue(engine().contains("priceQueryOver(false)"));
	}

	@Test
	public void cancelledOrUnverifiedPurchaseFailsTheTransaction() throws Exception {
		GoblinDefenders game = Game.start(true).get();
		// The purchase screen is launched with request code 10001, and a cancelled result for that
		// code fails the FOX transaction.
		GoblinDefenders.buyGear(FOX, "fox", "2.99", 10001, false);
		assertNotNull(shadowOf(game).getLastIntentSenderRequest());
		game.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
		await("Engine", "completeTransaction(" + FOX + ", 1)");

		GoblinDefenders.buyGear(GEMS, "gems", "0.99", 10001, true);
		// The screen result reports a purchase whose signature is empty, so verification rejects
		// it: GEMS gets 1 and never 0.
		game.onActivityResult(10001, Activity.RESULT_OK, Game.store.purchaseScreenResult(GEMS, ""));
		await("Engine", "completeTransaction(" + GEMS + ", 1)");
		assertFalse(engine().contains("completeTransaction(" + GEMS + ", 0)"));
	}

	@Test
	public void restoringWithNothingOwnedCompletesNothing() throws Exception {
		Game.start(true);
		GoblinDefenders.restorePurchase(FOX);
		GoblinDefenders.restoreConsumablePurchases();
		// Sleeping and then idling gives the background restores time to finish before the check
		// that no completeTransaction was logged.
		Thread.sleep(200);
		idle();
		assertFalse(engine().stream().anyMatch(line -> line.startsWith("completeTransaction")));
	}

	@Test
	public void withoutBillingTheGameOffersTheGoogleLogin() throws Exception {
		// With no billing service and no Google account, buying first starts the login screen
		// under GOOGLE_LOGIN_ACTIVITY_RESULT, and cancelling that screen fails the transaction.
		// Once an account exists, the same purchase shows the unavailable dialog instead.
		GoblinDefenders game = Game.start(false).get();
		GoblinDefenders.buyGear(FOX, "fox", "2.99", 10001, false);
		assertEquals(GoblinDefenders.GOOGLE_LOGIN_ACTIVITY_RESULT, shadowOf(game).getNextStartedActivityForResult().requestCode);
		game.onActivityResult(GoblinDefenders.GOOGLE_LOGIN_ACTIVITY_RESULT, Activity.RESULT_CANCELED, null);
		await("Engine", "completeTransaction(" + FOX + ", 1)");

		shadowOf(AccountManager.get(game)).addAccount(new Account("player@mail.example", "com.google"));
		GoblinDefenders.buyGear(FOX, "fox", "2.99", 10001, false);
		idle();
		assertEquals("In-App purchases are unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Runs startSetup and idles the main looper so a posted listener call has stored its result in
	 * the one-element array; the method returns null if the listener never ran.
	 */
	private static IabResult setUp(IabHelper helper) {
		final IabResult[] result = new IabResult[1];
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult r) {
				result[0] = r;
			}
		});
		idle();
		return result[0];
	}

	@Test
	public void helperRefusesBadSignaturesAndReportsTheServiceCodes() throws Exception {
		// Built on the bare application before any start, this helper finds no billing service:
		// setup answers BILLING_UNAVAILABLE and queryInventory then throws IllegalStateException.
		IabHelper offline = new IabHelper(RuntimeEnvironment.getApplication(), KEY);
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, setUp(offline).getResponse());
		try {
			offline.queryInventory(true, null);
			fail();
		} catch (IllegalStateException expected) {
		}

		Activity activity = Game.start(true).get();
		IabHelper helper = new IabHelper(activity, KEY);
		assertTrue(setUp(helper).isSuccess());
		final List<Integer> codes = new ArrayList<Integer>();
		IabHelper.OnIabPurchaseFinishedListener purchases = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				codes.add(result.getResponse());
			}
		};
		// An unknown SKU answers 4 and an SKU that is already owned answers 7, the Play billing
		// codes for an unavailable item and an item already owned.
		helper.launchPurchaseFlow(activity, "no.such.sku", 1, purchases);
		// Returns the owned purchase's data and signature, which are used below to build a
		// Purchase.
		String[] owned = Game.store.addPurchase(FOX, "");
		helper.launchPurchaseFlow(activity, FOX, 1, purchases);
		assertEquals(List.of(4, 7), codes);
		try {
			// The owned purchase carries an empty signature, so listing the inventory fails with
			// IABHELPER_VERIFICATION_FAILED.
			helper.queryInventory(false, null);
			fail();
		} catch (IabException e) {
			assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, e.getResult().getResponse());
		}
		// Consuming the token on the store first leaves nothing owned, so the helper's own consume
		// answers 8, item not owned. consumeAsync reports later, hence the wait for a third code.
		Game.store.consumePurchase(3, "", new Purchase("inapp", owned[0], owned[1]).getToken());
		helper.consumeAsync(new Purchase("inapp", owned[0], owned[1]), new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				codes.add(result.getResponse());
			}
		});
		Game.until(() -> codes.size() == 3, "consumed");
		assertEquals(Integer.valueOf(8), codes.get(2));
	}
}
