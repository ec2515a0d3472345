/*
 * Parses one JSON entry of a details reply and reads its fields on demand; a missing field gives
 * "" or 0, and only malformed JSON throws, from the constructor.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as the billing service gives it (getSkuDetails).
 */
public class SkuDetails {
	private final String type;
	private final JSONObject json;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		type = itemType;
		json = new JSONObject(jsonSkuDetails);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return json.optString("price");
	}

	/**
	 * The price in millionths of the currency unit, e.g. 990000 for a price of 0.99.
	 */
	public long getPriceAmountMicros() {
		return json.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return json.optString("price_currency_code");
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
