/*
 * Records each PaymentListener callback as a short string in one list, so tests can compare whole
 * sequences such as "canceled gems 6". ConfigActivity makes every raw resource read return the XML
 * in its static field.
 */
package com.welberex.biglib.payments;

import android.app.Activity;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A PaymentListener that writes down what it is told, and an activity with a billing_conf.xml of the test's. */
public class Recorder implements PaymentListener {
	/**
	 * A synchronized wrapper, so callbacks adding events and Game.until polling it go through the
	 * same lock.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public void onPaymentFacadeInitFinished() {
		events.add("initFinished");
	}

	public void onPaymentFacadeInitFailed(int result) {
		events.add("initFailed " + result);
	}

	public void onPurchased(PaymentInfo info) {
		events.add("purchased " + info.getProductName());
	}

	public void onCanceled(PaymentInfo info, int result) {
		// A null info is written as "null" instead of throwing.
		events.add("canceled " + (info == null ? null : info.getProductName()) + " " + result);
	}

	/**
	 * A restore is written as its list of product names, for example "restored [sword]" or
	 * "restored []".
	 */
	public void onRestored(ArrayList<PaymentInfo> infos) {
		List<String> names = new ArrayList<String>();
		for (PaymentInfo info : infos) {
			names.add(info.getProductName());
		}
		events.add("restored " + names);
	}

	public void onConsume(PaymentInfo info) {
		events.add("consumed " + info.getProductName());
	}

	public void onRefunded(PaymentInfo info) {
		events.add("refunded " + info.getProductName());
	}

	/** An activity whose raw billing_conf is the test's. */
	public static class ConfigActivity extends Activity {
		/**
		 * Read at every openRawResource call, so it must be set before the code under test opens
		 * the resource.
		 */
		public static String config;
		private Resources resources;

		@Override
		public Resources getResources() {
			// Wraps the real Resources once, on first use, with the same assets, display metrics
			// and configuration.
			if (resources == null) {
				Resources base = super.getResources();
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						// Any raw resource id returns the same XML, encoded with the platform
						// charset.
						return new ByteArrayInputStream(config.getBytes());
					}
				};
			}
			return resources;
		}
	}
}
