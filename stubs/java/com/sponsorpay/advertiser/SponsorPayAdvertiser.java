package com.sponsorpay.advertiser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SponsorPay's advertiser side (ads): keeps the reported actions.
 */
public class SponsorPayAdvertiser {
	public static final List<String> reportedActions = new ArrayList<String>();

	public static void reportActionCompletion(String actionId) {
		reportedActions.add(actionId);
	}
}
