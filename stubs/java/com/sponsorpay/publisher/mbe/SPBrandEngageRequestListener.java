package com.sponsorpay.publisher.mbe;

import android.content.Intent;

/**
 * Stand-in for SponsorPay's brand-engage listener (ads).
 */
public interface SPBrandEngageRequestListener {
	void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivityIntent);

	void onSPBrandEngageOffersNotAvailable();

	void onSPBrandEngageError(String errorMessage);
}
