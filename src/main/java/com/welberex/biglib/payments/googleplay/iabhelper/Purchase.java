/*
 * Keeps the JSON string exactly as received next to its parsed form, so the signature can be
 * checked against the original text while the getters read fields from the parse. The getters use
 * opt lookups, so a missing field gives an empty string or 0 instead of throwing; only the
 * constructor throws, on JSON that does not parse.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the purchase data JSON the billing service signed, and its signature.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	/** 0 purchased, 1 canceled, 2 refunded. */
	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getToken() {
		// Reads "token" first and falls back to "purchaseToken" when "token" is absent.
		return json.optString("token", json.optString("purchaseToken"));
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
