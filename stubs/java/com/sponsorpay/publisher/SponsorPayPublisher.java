package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

/**
 * Stand-in for SponsorPay's publisher side (offer wall, ads). Coins are credited only by
 * completeOffers, the user finishing offers on the wall; requestNewCoins then answers with the
 * coins credited since the last request.
 */
public class SponsorPayPublisher {
	public static final String ACTION_OFFER_WALL = "com.sponsorpay.OFFER_WALL";
	public static final String ACTION_BRAND_ENGAGE = "com.sponsorpay.BRAND_ENGAGE";

	public static boolean brandEngageOffers;
	public static boolean coinNotification = true;
	private static double credited;
	private static int transactions;

	/** The user finishing offers on the wall. */
	public static void completeOffers(double coins) {
		credited += coins;
	}

	/**
	 * Unlike the SDK, no server is asked: the brandEngageOffers flag decides at once;
	 * currencyListener is ignored, onSPBrandEngageError never called.
	 */
	public static void getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener,
			SPCurrencyServerListener currencyListener) {
		if (brandEngageOffers) {
			listener.onSPBrandEngageOffersAvailable(new Intent(ACTION_BRAND_ENGAGE));
		} else {
			listener.onSPBrandEngageOffersNotAvailable();
		}
	}

	public static void requestNewCoins(Context context, SPCurrencyServerListener listener) {
		if (!SponsorPay.isStarted()) {
			listener.onSPCurrencyServerError(new SPCurrencyServerErrorResponse("ERROR_NOT_STARTED", "INVALID_STATE",
					"SponsorPay has not been started"));
			return;
		}
		// Answered at once from local credit, reset so each coin is reported once.
		double delta = credited;
		credited = 0;
		listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccesfulResponse(delta, "txn-" + (++transactions)));
	}

	public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
		return new Intent(ACTION_OFFER_WALL).putExtra("shouldStayOpen", shouldStayOpen);
	}

	public static void displayNotificationForSuccessfullCoinRequest(boolean display) {
		coinNotification = display;
	}
}
