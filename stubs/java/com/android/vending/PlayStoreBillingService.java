package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import store.StoreCatalogue;

/**
 * Stand-in for the Play Store's in-app billing service (Google Play billing), bound for
 * "com.android.vending.billing.InAppBillingService.BIND". It sells the store catalogue and owns
 * nothing: a purchase exists only when a test's own call makes one. The store signs purchase data
 * with a key of its own, which is not the key the app trusts.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
	public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private final Context context;
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private final KeyPair storeKey;

	public PlayStoreBillingService(Context context) throws Exception {
		this.context = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		storeKey = generator.generateKeyPair();
	}

	/** A test's own call: the user owns sku. Gives {purchase data, signature}. */
	public String[] addPurchase(String sku, String payload) throws Exception {
		String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString()).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(storeKey.getPrivate());
		signer.update(json.getBytes("UTF-8"));
		String[] purchase = { json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP) };
		owned.put(sku, purchase);
		return purchase;
	}

	/** What the purchase screen hands back through onActivityResult when the user buys sku. */
	public Intent purchaseScreenResult(String sku, String payload) throws Exception {
		String[] purchase = addPurchase(sku, payload);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase[0])
				.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only in-app items at API version 3 or later get 0 here, and subscriptions ("subs")
		// always get 3, billing unavailable, where Google Play answers 0 for them on devices that
		// support subscriptions.
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				JSONObject item = StoreCatalogue.items().get(sku);
				if (item != null) {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", item.getString("price"))
							.put("price_amount_micros", item.getLong("micros"))
							.put("price_currency_code", item.getString("currency")).put("title", item.getString("title"))
							.toString());
				}
			}
		} catch (Exception e) {
			return response(6);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!StoreCatalogue.items().containsKey(sku)) {
			return response(4);
		}
		if (owned.containsKey(sku)) {
			return response(7);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The type and continuationToken are ignored here, so every owned purchase comes back in
		// one page, where Google Play lists only purchases of the asked type and may split them
		// across pages.
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
			skus.add(purchase.getKey());
			data.add(purchase.getValue()[0]);
			signatures.add(purchase.getValue()[1]);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
			if (purchase.getValue()[0].contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				owned.remove(purchase.getKey());
				return 0;
			}
		}
		return 8;
	}
}
