package com.fortumo.android;

import android.app.Activity;

/**
 * Stand-in for Fortumo's payment screen (billing). A payment is cancelled unless a test's own call
 * to setNextOutcome said how the next one ends.
 */
public class PaymentActivity extends Activity {
	public enum Outcome {
		SUCCESS, CANCELED, FAILED, PENDING
	}

	private static Outcome nextOutcome = Outcome.CANCELED;

	public static void setNextOutcome(Outcome outcome) {
		nextOutcome = outcome;
	}

	/**
	 * Unlike Fortumo's payment flow, which answers later, this resolves at once with the preset
	 * outcome, then resets it to CANCELED.
	 */
	protected void makePayment(PaymentRequest request) {
		Outcome outcome = nextOutcome;
		nextOutcome = Outcome.CANCELED;
		PaymentResponse response = new PaymentResponse(request);
		switch (outcome) {
		case SUCCESS:
			if (!request.isConsumable()) {
				Fortumo.paidProducts.add(request.getProductName());
			}
			onPaymentSuccess(response);
			break;
		case FAILED:
			onPaymentFailed(response);
			break;
		case PENDING:
			onPaymentPending(response);
			break;
		default:
			onPaymentCanceled(response);
		}
	}

	protected void onPaymentSuccess(PaymentResponse response) {
	}

	protected void onPaymentCanceled(PaymentResponse response) {
	}

	protected void onPaymentFailed(PaymentResponse response) {
	}

	protected void onPaymentPending(PaymentResponse response) {
	}

	protected void onUseAlternativePaymentMethod(PaymentResponse response) {
	}
}
