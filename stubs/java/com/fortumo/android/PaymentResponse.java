package com.fortumo.android;

import java.util.Date;

/** Stand-in for Fortumo's payment response (billing), made from the request. */
public class PaymentResponse {
	private final Date date = new Date();
	private final PaymentRequest request;

	PaymentResponse(PaymentRequest request) {
		this.request = request;
	}

	public Date getDate() {
		return date;
	}

	public String getProductName() {
		return request.getProductName();
	}

	public String getSku() {
		return request.getSku();
	}
}
