package com.sponsorpay.publisher.currency;

/**
 * Stand-in for SponsorPay's currency delta answer (offer wall).
 */
public class SPCurrencyServerSuccesfulResponse {
	private final double delta;
	private final String transactionId;

	public SPCurrencyServerSuccesfulResponse(double delta, String transactionId) {
		this.delta = delta;
		this.transactionId = transactionId;
	}

	public double getDeltaOfCoins() {
		return delta;
	}

	public String getLatestTransactionId() {
		return transactionId;
	}
}
