package com.welberex.biglib.facades;

import com.welberex.biglib.utils.appsflyer.AppsFlyerAdapter;

/**
 * One entry point for the analytics services the library reports to.
 */
public class AnalyticsFacade {

	public static void trackRevenue(String currency, float amount) {
		AppsFlyerAdapter.trackRevenue(currency, amount);
	}
}
