/*
 * Tests PaymentFacade against three billing back ends. Google Play runs through a plain activity
 * with the Play Store installed. Fortumo and Amazon run through Recorder.ConfigActivity, whose raw
 * resource returns the billing_conf XML a test built. Each test calls PaymentFacade.init with an
 * activity and a Recorder, waits on the recorded events, and then compares event strings in which
 * result codes appear as plain numbers. The @After hook destroys the facade with the test's
 * activity. configRulesAndErrors parses configs directly through ParserHelper and compares the
 * messages thrown for broken ones.
 */
package com.welberex.biglib.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.EvviTra.GoblinDefenders2VK.Game;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.welberex.biglib.payments.fortumo.FortumoPaymentActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;
import host.PlayStore;

/** PaymentFacade with Google Play, Fortumo and Amazon, and billing_conf.xml. */
@RunWith(HostRunner.class)
public class PaymentFacadeTest {
	/**
	 * Common SKU prefix, to which the configs and assertions append product ids.
	 */
	private static final String SKU = "com.evvitra.goblindefenders2vk.";
	/**
	 * The recorded event list is what nearly every assertion reads.
	 */
	private final Recorder listener = new Recorder();
	private Activity activity;

	/**
	 * Wraps billing entries and products in a billing_conf root that names the active billing.
	 */
	private static String config(String active, String billing, String products) {
		return "<billing_conf active_billing=\"" + active + "\"><billings>" + billing + "</billings><products>" + products
				+ "</products></billing_conf>";
	}

	private static String product(String name, String conf) {
		return "<product name=\"" + name + "\">" + conf + "</product>";
	}

	private void init(String config) throws Exception {
		// Must be set before the activity is built, because ConfigActivity reads the static field
		// whenever a raw resource is opened.
		Recorder.ConfigActivity.config = config;
		activity = Robolectric.buildActivity(Recorder.ConfigActivity.class).setup().get();
		PaymentFacade.init(activity, listener);
		// Polls with Game.until for initFinished, and names the events seen so far in the failure
		// text.
		Game.until(() -> listener.events.contains("initFinished"), "init in " + listener.events);
	}

	@After
	public void destroy() {
		// Releases the facade after each test, with that test's activity.
		PaymentFacade.destroy(activity);
	}

	@Test
	public void googlePlay() throws Exception {
		PlayStore.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentFacade.init(activity, listener);
		// Google Play init ends with a restore of no purchases, and the test waits for that rather
		// than for initFinished alone.
		Game.until(() -> listener.events.contains("restored []"), "restore in " + listener.events);
		assertTrue(listener.events.contains("initFinished"));
		PaymentInfo gems = PaymentFacade.getProductInfo("50gems.1usd");
		// Price details come from the store's SKU data: "$0.99" has currency USD and amount 0.99.
		assertEquals("$0.99", gems.getPrice());
		assertEquals("USD", gems.getPriceCurrencyCode());
		assertEquals(0.99f, gems.getPriceAmount(), 0.0001);

		PaymentFacade.enableDebugLogging();
		PaymentFacade.makePayment("fox");
		// The purchase screen is started as an intent sender with the Google Play request code.
		// Its saved intent carries the prefixed SKU and an empty developer payload.
		assertEquals(PaymentFacade.REQUEST_CODE_GPLAY, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent screen = shadowOf(PendingIntent.getActivity(activity, 0, new Intent("com.android.vending.billing.PURCHASE"),
				PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
		assertEquals(SKU + "fox", screen.getStringExtra("sku"));
		assertEquals("", screen.getStringExtra("developerPayload"));
		// A cancelled result for the Google Play request code is still reported as handled.
		assertTrue(PaymentFacade.handlePayResponse(new Intent(), PaymentFacade.REQUEST_CODE_GPLAY, Activity.RESULT_CANCELED));
		ProductInfo noSku = new ProductInfo();
		noSku.setName("nosku");
		// getProducts() is changed in place: a product with no SKU is added, and below, the first
		// product is marked paid.
		PaymentFacade.getProducts().add(noSku);
		PaymentFacade.makePayment("nosku");
		PaymentFacade.getProducts().get(0).setIsPaid(true);
		assertTrue(PaymentFacade.isPaid("50gems.1usd"));
		assertFalse(PaymentFacade.isPaid("fox"));
		PaymentFacade.makePayment("50gems.1usd");
		PaymentFacade.consumePurchase("fox");
		PaymentFacade.disableDebugLogging();
		// Failures are recorded in call order: the cancelled result, the product with no SKU,
		// buying a product marked paid, and consuming an unpaid one, each with its own code.
		// Indexes 0 and 1 hold the restore and initFinished.
		assertEquals(Arrays.asList("canceled fox -1005", "canceled nosku -2", "canceled 50gems.1usd 7", "canceled fox 3"),
				listener.events.subList(2, 6));
		PaymentFacade.restorePurchases();
		// A second restore adds one event and brings the list to seven.
		Game.until(() -> listener.events.size() == 7, "second restore");
	}

	/**
	 * Fortumo is active with Google Play also declared. Under Fortumo, "sword" uses the fox SKU
	 * with a display name, a 2.5 credit multiplier and an icon. "gems" is consumable through an
	 * upper-case TRUE.
	 */
	private static final String FORTUMO = config("fortumo",
			"<billing name=\"fortumo\" app-secret=\"secret\" serviceId=\"svc\"/><billing name=\"google_play\" public_key=\"K\"/>",
			product("sword", "<product_conf billing_name=\"google_play\" sku=\"gp.sword\" payloads=\"p\"/>"
					+ "<product_conf billing_name=\"fortumo\" sku=\"" + SKU + "fox\" consumable=\"false\" display_name=\"Sword\""
					+ " credit_multiplier=\"2.5\" icon=\"7\"/>")
					+ product("gems", "<product_conf billing_name=\"fortumo\" sku=\"" + SKU + "50gems.1usd\" consumable=\"TRUE\"/>"));

	private int pay(String product, PaymentActivity.Outcome outcome) {
		// Runs one Fortumo purchase through: it takes the intent the facade started for result and
		// sets the outcome the payment screen will give. It then creates FortumoPaymentActivity
		// with that intent and hands the screen's result back through handlePayResponse. It
		// returns that result code, which the test expects as 0, 1 and 6 for success, cancel and
		// failure.
		PaymentFacade.makePayment(product);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		PaymentActivity.setNextOutcome(outcome);
		FortumoPaymentActivity screen = Robolectric.buildActivity(FortumoPaymentActivity.class, request).create().get();
		PaymentFacade.handlePayResponse(shadowOf(screen).getResultIntent(), PaymentFacade.REQUEST_CODE_FORTUMO,
				shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultCode();
	}

	@Test
	public void fortumo() throws Exception {
		Fortumo.setPaid("sword");
		// Sword, already marked paid with Fortumo, is restored during init before initFinished.
		init(FORTUMO);
		assertEquals(Arrays.asList("restored [sword]", "initFinished"), listener.events);
		assertTrue(PaymentFacade.isPaid("sword"));

		PaymentFacade.makePayment("sword");
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The started intent carries the product's display name, multiplier, icon and the
		// billing's serviceId.
		assertEquals("Sword", request.getStringExtra(FortumoPaymentActivity.DISPLAY_STRING));
		assertEquals(2.5, request.getDoubleExtra(FortumoPaymentActivity.CREDITS_MULTIPLIER, 0), 0);
		assertEquals(7, request.getIntExtra(FortumoPaymentActivity.ICON_TO_SHOW, 0));
		assertEquals("svc", request.getStringExtra(FortumoPaymentActivity.SERVICE));
		assertEquals(0, pay("gems", PaymentActivity.Outcome.SUCCESS));
		assertEquals(1, pay("gems", PaymentActivity.Outcome.CANCELED));
		assertEquals(6, pay("gems", PaymentActivity.Outcome.FAILED));
		PaymentFacade.consumePurchase("gems");
		// Only the success is a purchase. The cancel and the failure are recorded with the
		// screen's result codes.
		assertEquals(Arrays.asList("purchased gems", "canceled gems 1", "canceled gems 6"), listener.events.subList(2, 5));
	}

	/**
	 * Amazon is active with three products, and "pass" uses an SKU without the common prefix.
	 */
	private static final String AMAZON = config("amazon", "<billing name=\"amazon\"/>",
			product("gems", "<product_conf billing_name=\"amazon\" sku=\"" + SKU + "50gems.1usd\"/>")
					+ product("fox", "<product_conf billing_name=\"amazon\" sku=\"" + SKU + "fox\"/>")
					+ product("pass", "<product_conf billing_name=\"amazon\" sku=\"club.pass\"/>"));

	@Test
	public void amazon() throws Exception {
		init(AMAZON);
		// Amazon's restore is waited on separately after init.
		Game.until(() -> listener.events.contains("restored []"), "restore");
		assertEquals("$0.99", PaymentFacade.getProductInfo("gems").getPrice());

		// Only the fox purchase made right after SUCCESSFUL is set counts as purchased. The others
		// are recorded as cancelled with the codes shown, and Game.idle lets all four answers
		// arrive.
		PaymentFacade.makePayment("gems");
		PurchasingManager.setNextPurchaseStatus(PurchaseRequestStatus.SUCCESSFUL);
		PaymentFacade.makePayment("fox");
		PaymentFacade.makePayment("pass");
		PaymentFacade.makePayment("fox");
		Game.idle();
		assertEquals(Arrays.asList("canceled gems 6", "purchased fox", "canceled pass 4", "canceled fox 7"),
				listener.events.subList(2, 6));

		// Gems is granted as a consumable and pass as a subscription, and fox is revoked. The
		// restore then reports fox as refunded and lists only gems.
		PurchasingManager.grant(new Receipt(SKU + "50gems.1usd", Item.ItemType.CONSUMABLE, null));
		PurchasingManager.grant(new Receipt("club.pass", Item.ItemType.SUBSCRIPTION, new SubscriptionPeriod(new Date())));
		PurchasingManager.revoke(SKU + "fox");
		PaymentFacade.restorePurchases();
		PaymentFacade.consumePurchase("gems");
		Game.idle();
		assertEquals(Arrays.asList("refunded fox", "restored [gems]"), listener.events.subList(6, 8));
	}

	@Test
	public void configRulesAndErrors() throws Exception {
		Recorder.ConfigActivity.config = FORTUMO;
		// Parses without init. Products keep their order and take the conf of the active billing,
		// so sword gets the fox SKU and an empty payloads string.
		BillingConfig fortumo = ParserHelper.parseConfig(Robolectric.buildActivity(Recorder.ConfigActivity.class).get());
		assertEquals("secret", fortumo.getAppSecret());
		assertEquals("svc", fortumo.getServiceId());
		ProductInfo sword = fortumo.getProducts().get(0);
		assertEquals(SKU + "fox", sword.getSku());
		assertEquals("", sword.getPayloads());
		assertFalse(sword.isConsumable());
		assertTrue(fortumo.getProducts().get(1).isConsumable());

		// Only the root attribute ends in "fortumo">, so this switches the active billing to
		// Google Play. Products then take payloads "p", icon 0, and no SKU for gems, which has no
		// Google Play conf.
		Recorder.ConfigActivity.config = FORTUMO.replace("\"fortumo\">", "\"google_play\">");
		BillingConfig play = ParserHelper.parseConfig(Robolectric.buildActivity(Recorder.ConfigActivity.class).get());
		assertEquals("K", play.getPublicKey());
		assertEquals("p", play.getProducts().get(0).getPayloads());
		assertEquals(0, play.getProducts().get(0).getIcon());
		assertEquals(null, play.getProducts().get(1).getSku());

		// Each broken config is paired with the exact message it must throw: gems' conf without
		// billing_name, no active_billing, an unclosed products element, and a non-numeric
		// multiplier.
		String[][] broken = {
				{ FORTUMO.replace(" billing_name=\"fortumo\" sku=\"" + SKU + "50", " sku=\"" + SKU + "50"),
						"billing.conf.xml: In product gems, product_conf - not define billing_name" },
				{ FORTUMO.replace(" active_billing=\"fortumo\"", ""), "billing_conf.xml: Not define active_billing in billing_conf." },
				{ FORTUMO.replace("</products>", ""), "Parse error, check billing_conf.xml" },
				{ FORTUMO.replace("\"2.5\"", "\"lots\""), "billing_conf.xml: cannot parse credit_multiplier for product sword" } };
		for (String[] config : broken) {
			Recorder.ConfigActivity.config = config[0];
			try {
				ParserHelper.parseConfig(Robolectric.buildActivity(Recorder.ConfigActivity.class).get());
				// fail throws AssertionError, which is not a RuntimeException, so a config that
				// parses ends the test instead of being caught.
				fail(config[0]);
			} catch (RuntimeException expected) {
				assertEquals(config[1], expected.getMessage());
			}
		}
	}
}
