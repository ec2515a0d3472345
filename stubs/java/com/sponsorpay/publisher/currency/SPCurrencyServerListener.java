package com.sponsorpay.publisher.currency;

/**
 * Stand-in for SponsorPay's currency server listener (offer wall).
 */
public interface SPCurrencyServerListener {
	void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response);

	void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
