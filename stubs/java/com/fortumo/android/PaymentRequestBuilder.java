package com.fortumo.android;

/** Stand-in for Fortumo's payment request builder (billing). */
public class PaymentRequestBuilder {
	private final PaymentRequest request = new PaymentRequest();

	public PaymentRequestBuilder setDisplayString(String displayString) {
		request.displayString = displayString;
		return this;
	}

	public PaymentRequestBuilder setProductName(String productName) {
		request.productName = productName;
		return this;
	}

	public PaymentRequestBuilder setIcon(int icon) {
		request.icon = icon;
		return this;
	}

	public PaymentRequestBuilder setCreditsMultiplier(double multiplier) {
		request.creditsMultiplier = multiplier;
		return this;
	}

	public PaymentRequestBuilder setConsumable(boolean consumable) {
		request.consumable = consumable;
		return this;
	}

	public PaymentRequestBuilder setSku(String sku) {
		request.sku = sku;
		return this;
	}

	public PaymentRequestBuilder setService(String serviceId, String appSecret) {
		request.serviceId = serviceId;
		request.appSecret = appSecret;
		return this;
	}

	public PaymentRequest build() {
		return request;
	}
}
