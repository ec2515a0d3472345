/*
 * Carries an IabResult through a throw: the exception message is the result's message, which
 * already ends with the response code, and getResult gives the full result back to whoever catches
 * it.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

/**
 * Thrown by IabHelper's synchronous calls, with the failed IabResult.
 */
public class IabException extends Exception {
	private static final long serialVersionUID = 1L;

	private final IabResult result;

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult result) {
		super(result.getMessage());
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
