package com.fortumo.android;

/** Stand-in for Fortumo's payment request (billing). */
public class PaymentRequest {
	String displayString;
	String productName;
	int icon;
	double creditsMultiplier = 1;
	boolean consumable;
	String sku;
	String serviceId;
	String appSecret;

	public String getProductName() {
		return productName;
	}

	public String getSku() {
		return sku;
	}

	public boolean isConsumable() {
		return consumable;
	}
}
