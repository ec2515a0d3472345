package com.sponsorpay.publisher.currency;

/**
 * Stand-in for SponsorPay's currency error answer (offer wall).
 */
public class SPCurrencyServerErrorResponse {
	private final String code;
	private final String type;
	private final String message;

	public SPCurrencyServerErrorResponse(String code, String type, String message) {
		this.code = code;
		this.type = type;
		this.message = message;
	}

	public String getErrorCode() {
		return code;
	}

	public String getErrorType() {
		return type;
	}

	public String getErrorMessage() {
		return message;
	}
}
