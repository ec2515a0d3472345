package com.fortumo.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Fortumo (billing): every product is unpaid unless a test's own call, or a payment
 * a test let succeed, paid it.
 */
public class Fortumo {
	public static final int MESSAGE_STATUS_NOT_SENT = 0;
	public static final int MESSAGE_STATUS_BILLED = 2;

	static final Set<String> paidProducts = new HashSet<String>();

	/** A test's own call: the non-consumable product is paid. */
	public static void setPaid(String productName) {
		paidProducts.add(productName);
	}

	public static int getNonConsumablePaymentStatus(Context context, String productName) {
		return paidProducts.contains(productName) ? MESSAGE_STATUS_BILLED : MESSAGE_STATUS_NOT_SENT;
	}
}
