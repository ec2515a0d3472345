package com.sponsorpay.publisher.mbe;

/**
 * Stand-in for SponsorPay's brand-engage client (ads): keeps the notification setting.
 */
public enum SPBrandEngageClient {
	INSTANCE;

	public boolean showRewardsNotification = true;

	public void setShowRewardsNotification(boolean show) {
		showRewardsNotification = show;
	}
}
