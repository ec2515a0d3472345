/*
 * Binds the billing service once, then serves queries, purchases and consumes against it, each
 * reporting an IabResult whose code is either the service's answer or one of the negative
 * IABHELPER codes. startSetup must finish with success before the other public operations, because
 * checkSetupDone throws IllegalStateException while setupDone is false, and dispose clears that
 * flag and unbinds. A purchase spans two calls: launchPurchaseFlow stores the request code and
 * listener, and handleActivityResult, fed from the activity's onActivityResult, uses them once.
 * Each async query or consume runs on a new thread and posts its listener call to the main looper
 * through mainHandler.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API version 3): setup, SKU details,
 * inventory, the purchase flow, consumption. Every purchase it receives must carry a valid
 * SHA1withRSA signature made with the key behind the caller's base64 public key; one that does not
 * is reported as a verification failure and never as owned.
 */
public class IabHelper {
	/**
	 * Only BILLING_RESPONSE_RESULT_OK counts as success in IabResult; any other code the service
	 * sends is passed on to listeners unchanged.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own failure codes, all negative, each marking a local step that failed: a
	 * thrown remote call, an unreadable reply, a bad signature, and so on.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * Every service call passes version 3, and only the "inapp" item type is ever queried or
	 * bought here.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface QuerySkuDetailsListener {
		void onQuerySkuDetailsFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context context;
	private final String publicKey;
	/**
	 * Worker threads post listener calls through this handler, so every async listener runs on the
	 * main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * True only after isBillingSupported answered OK; checkSetupDone guards the public operations
	 * on it.
	 */
	private boolean setupDone;
	private boolean debugLog;
	private String debugTag = "IabHelper";
	/**
	 * Request code and listener of the purchase flow in progress; handleActivityResult matches on
	 * the code and clears the listener so a result is delivered once.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept rather than the caller's, so the helper does not keep an
		// activity alive.
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(debugTag, msg);
		}
	}

	/**
	 * Binds the Play Store's billing service; without one, setup finishes with billing unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The explicit package on the bind intent limits the binding to the Play Store's billing
		// service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// A device where nothing resolves gets an immediate billing-unavailable result instead of
		// a bind attempt.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as the remote-exception code, so a thrown isBillingSupported still ends
				// in a failed setup carrying that code.
				int response = IABHELPER_REMOTE_EXCEPTION;
				try {
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					logDebug("isBillingSupported failed: " + e);
				}
				// Any answer other than OK leaves setupDone false, and the listener sees that code
				// with the error message.
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response,
						setupDone ? "Setup successful." : "Error checking for billing v3 support."));
			}
		};
		// The setup listener is called later from onServiceConnected, not from within this call.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The flag is cleared first so later operations throw; dropping the pending purchase listener
	 * makes a late activity result return false.
	 */
	public void dispose() {
		setupDone = false;
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		service = null;
		purchaseListener = null;
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// Overload that sends an empty developer payload.
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		checkSetupDone("launchPurchaseFlow");
		try {
			// extraData travels as the developer payload of the buy intent.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
					extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored just before the purchase screen starts; the early return above, on a failed
			// buy intent, leaves no pending listener.
			this.requestCode = requestCode;
			purchaseListener = listener;
			// The result comes back to act's onActivityResult with this request code, and must be
			// passed on to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Hands the purchase screen's result to the purchase listener; false when the request code is
	 * not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or no flow in progress, is left to the caller to handle.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any listener call, so a second result with the same code returns false.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Only an OK activity result with an OK response is treated as a purchase; e.g. RESULT_OK
		// with response 7 reports 7, while RESULT_CANCELED reports user-cancelled whatever the
		// response says.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				// Parsed before verification so that a failed signature can still name the SKU and
				// hand the purchase over.
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// The purchase object reaches the listener even here, so the result code, not a
			// non-null purchase, is what tells success.
			if (!verifyPurchase(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * The owned purchases that pass verification and, when asked, the details of those and of
	 * moreSkus. A purchase whose signature fails makes the whole query a verification failure.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkSetupDone("queryInventory");
		Inventory inv = new Inventory();
		try {
			// Owned purchases are queried first; a failure there stops before any SKU details are
			// asked for.
			int response = queryPurchases(inv);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				// Details are asked only for moreSkus; a null moreSkus gives an empty list, which
				// querySkuDetails answers as OK without a service call.
				List<String> skus = new ArrayList<String>();
				if (moreSkus != null) {
					skus.addAll(moreSkus);
				}
				response = querySkuDetails(inv, skus);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(response, "Error refreshing inventory (querying prices of items).");
				}
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return inv;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Checked on the calling thread, so a helper that is not set up throws here rather than
		// inside the worker.
		checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays the success result unless queryInventory throws; then inv stays null and
				// the listener gets the exception's result.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	public void querySkuDetailsAsync(final List<String> skus, final QuerySkuDetailsListener listener) {
		checkSetupDone("querySkuDetails");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					response = querySkuDetails(inv, skus);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				// The message is the same whether or not the query worked, so only the code tells
				// the two apart; inv is passed either way and may hold details parsed before an
				// error.
				final IabResult result = new IabResult(response, "SKU details query finished.");
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQuerySkuDetailsFinished(result, inv);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final IabResult result = consume(purchase);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One result per purchase, in the order of purchases; a failure on one purchase
				// does not stop the rest.
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// A purchase without a token is not sent to the service; getToken already falls back to
		// purchaseToken when token is absent.
		if (token == null || token.isEmpty()) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
					? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		boolean verificationFailed = false;
		// null asks for the first page; each reply may carry a continuation token for the next
		// one, and the loop ends on a missing or empty token.
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			// A non-OK page aborts the query with that code, even if earlier pages already added
			// purchases to inv.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (dataList == null || signatureList == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < dataList.size(); i++) {
				// The two lists are parallel: signature i belongs to data entry i.
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
				} else {
					logDebug("Purchase signature verification FAILED: " + dataList.get(i));
					// An unverified purchase is left out of inv, but the loop goes on, so verified
					// purchases from every page are still collected before the failure code is
					// returned.
					verificationFailed = true;
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Drops duplicates while keeping first-seen order, e.g. [a, b, a] is sent as [a, b].
		ArrayList<String> skus = new ArrayList<String>();
		for (String sku : moreSkus) {
			if (!skus.contains(sku)) {
				skus.add(sku);
			}
		}
		if (skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
		// A reply without DETAILS_LIST is a failure; if it still says OK, it is reported as a bad
		// response, so the caller never gets success without details.
		if (!details.containsKey("DETAILS_LIST")) {
			int response = getResponseCode(details);
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		// Each JSON entry becomes a SkuDetails keyed by productId; a malformed entry throws
		// JSONException up to the caller.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private static int getResponseCode(Bundle bundle) {
		// A missing code counts as OK, a Number of any type is narrowed to int, and a value of any
		// other type counts as a bad response.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (code instanceof Number) {
			return ((Number) code).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * True only when the signature is the SHA1withRSA signature of the data under the public key.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		// Missing data, signature or key fails the check without attempting verification.
		if (signedData == null || signature == null || publicKey == null) {
			return false;
		}
		try {
			// The key string is base64 of an X.509-encoded public key, decoded and rebuilt on
			// every call.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the UTF-8 bytes of the exact JSON string received, so the data
			// must not be re-serialised before it is checked.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}
}
