package com.welberex.biglib.payments;

import java.util.ArrayList;

public interface PaymentListener
{
	/**
	 * This method is invoked when initialization of PaymentFacade is
	 * successfully finished
	 */
	void onPaymentFacadeInitFinished();

	/**
	 * Invoked when initialization of PaymentFacade is failed
	 *
	 * @param result
	 */
	void onPaymentFacadeInitFailed(int result);

	/**
	 * Invoked when purchase is successful
	 *
	 * @param paymentInfo
	 */
	void onPurchased(PaymentInfo paymentInfo);

	/**
	 * Invoked when purchase isn't successful (user
	 * canceled or purchase has not been started)
	 *
	 * @param paymentInfo
	 * @param result
	 */
	void onCanceled(PaymentInfo paymentInfo, int result);

	/**
	 * Called after restoring purchases with all owned products
	 *
	 * @param paymentsInfo
	 */
	void onRestored(ArrayList<PaymentInfo> paymentsInfo);

	void onConsume(PaymentInfo paymentInfo);

	void onRefunded(PaymentInfo paymentInfo);
}
