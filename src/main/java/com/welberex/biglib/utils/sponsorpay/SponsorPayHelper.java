package com.welberex.biglib.utils.sponsorpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welberex.properties.WelberexProperties;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

/**
 * Utility class to wrap-up SponsorPay API into one static access point.
 * Requires WelberexProperties class to be present in library. Reads
 * data from internal manifest file metadata, apk file and from
 * properties file. See WelberexProperties.getProperty()
 * 
 * For more information about integrating SponsorPay to android platform and
 * server-side API, please refer API docs provided by SponsorPay.<br>
 * 
 * <br>
 * <br>
 * In order for SponsorPay to work, following properties should be/could be specified<br>
 * <b>sponsorpay_app_id</b> - Required. SponsorPay application ID, used to access SP
 * framework. Can be specified in any manner.<br>
 * <b>sponsorpay_security_token</b> - Required. SponsorPay security token, used to access SP
 * framework. Can be specified in any manner.<br>
 * <br>
 * <i>Note: SponsorPay is disabled if one of the properties is not specified (or it's value
 * is empty string)<i>
 *
 */
public class SponsorPayHelper {

	/** Log tag */
	private static final String TAG = "SponsorPayHelper";

	/**
	 * Keys looked up in WelberexProperties while the app ID or the token is still null.
	 */
	private static final String KEY_FOR_SPONSORPAY_APP_ID = "sponsorpay_app_id";
	private static final String KEY_FOR_SPONSORPAY_SECURITY_TOKEN = "sponsorpay_security_token";

	/** Request code identifier for OfferWall request */
	private static final int OFFERWALL_REQUEST_CODE = 50001;
	
	/**
	 * Null means not yet known. getAppId() and getSecurityToken() then read the properties once
	 * and keep the result, even an empty string.
	 */
	private static String spAppId = null;
	private static String spSecurityToken = null;
	
	/**
	 * Cached result of isSponsorPayEnabled(). It is null until first computed and is never
	 * recomputed, so a later start() with other credentials cannot change it.
	 */
	private static Boolean isSponsorPayEnabled = null;
	
	/**
	 * Written only by spBrandEngageRequestListener. The flag and the intent are always set or
	 * cleared together.
	 */
	private static boolean areOffersAvailable = false;
	private static Intent brandEngageOffersActivityIntent = null; 
	
	private static SPHelperCurrencyServerListener spCurrencyServerListener = null;

	private static SPBrandEngageRequestListener spBrandEngageRequestListener =
			new SPBrandEngageRequestListener() {
		
		@Override
		public void onSPBrandEngageOffersNotAvailable() {
			areOffersAvailable = false;
			brandEngageOffersActivityIntent = null;
		}
		
		@Override
		public void onSPBrandEngageOffersAvailable(
				Intent spBrandEngageActivityIntent) {
			areOffersAvailable = true;
			brandEngageOffersActivityIntent = spBrandEngageActivityIntent;
		}
		
		@Override
		public void onSPBrandEngageError(String errorMessage) {
			areOffersAvailable = false;
			brandEngageOffersActivityIntent = null;
			Log.w(TAG, "SponsorPay Brand Engage error: " + errorMessage);
		}
	};

	/**
	 * Make sure to call this method in activity onCreate method and provide
	 * activity object as param.
	 * 
	 * @param activity activity where application starts
	 * @param userId mandatory userID to pass to SponsorPay
	 * @param rewListener SponsorPay user reward event listener
	 */
	public static void start(Activity activity, String userId, RewardListener rewListener) {
		// Properties must be loaded before getAppId() reads them. With nothing loaded,
		// getProperty() returns an empty string and SponsorPay stays disabled.
		WelberexProperties.loadProperties(activity);
		start(activity, getAppId(), getSecurityToken(), userId, rewListener);
	}

	/**
	 * Make sure to call this method in activity onCreate method and provide
	 * activity object as param.
	 * 
	 * @param activity activity where application starts
	 * @param appId
	 * @param securityToken
	 * @param userId
	 * @param rewListener
	 */
	public static void start(Activity activity, String appId, String securityToken,
			String userId, RewardListener rewListener) {
		// Stored before the enabled check so isSponsorPayEnabled() sees these values, unless an
		// earlier call already evaluated it.
		spAppId = appId;
		spSecurityToken = securityToken;
		if (!isSponsorPayEnabled()) {
			return;
		}
		// Must be set before requestNewCash() below, which returns early while this listener is
		// null.
		spCurrencyServerListener = new SPHelperCurrencyServerListener(rewListener);
		// The SDK takes the app ID, then the user ID, then the token.
		SponsorPay.start(getAppId(), userId, getSecurityToken(), activity);
		// Offers availability is reported through spBrandEngageRequestListener
		SponsorPayPublisher.getIntentForMBEActivity(
				activity, spBrandEngageRequestListener, spCurrencyServerListener);
		requestNewCash(activity);
	}
	
	/**
	 * Request new cash from SponsorPay service
	 */
	public static void requestNewCash(Context context) {
		// A null listener means start() has not run, or it ran while SponsorPay was disabled.
		if (!isSponsorPayEnabled() || spCurrencyServerListener == null) {
			return;
		}
		SponsorPayPublisher.requestNewCoins(context, spCurrencyServerListener);
	}

	/**
	 * Show's offers wall to user wanting extra cash (earnings, profits)
	 *  
	 * @param activity activity to launch SponsorPay offer wall
	 */
	public static void showOfferwall(final Activity activity) {
		if (!isSponsorPayEnabled()) {
			return;
		}
		final Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(
				activity.getApplicationContext(), true);
		// Posted to the UI thread so showOfferwall() may be called from any thread. The result
		// comes back through onActivityResult().
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
			}
		});
	}
	
	/**
	 * Callback from native Activity receiver handler for offer wall request.
	 * When the request code matches the OfferWall request, this method invokes
	 * <code>requestNewCash(Context)</code> method to request reward form SponsorPay
	 * service. The result code is not checked.
	 * <br>
	 * <b>That's important:</b> you must call this method in your native activity callback
	 * <code>onActivityResult()</code> as soon as you recieve any event, doesn't matter
	 * which activity has invoked it (just pass all events).
	 * 
	 * @param context
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		if (!isSponsorPayEnabled()) {
			return;
		}
		// Other request codes are ignored, which is why forwarding every result is harmless.
		if (requestCode == OFFERWALL_REQUEST_CODE) {
			requestNewCash(context);
		}
	}

	/**
	 * Show's engage offers to get extra cash (earnings, profits).
	 * Offers activity is started only if offers were reported available
	 * through <code>onSPBrandEngageOffersAvailable()</code>.
	 * 
	 * @param context context to launch engagement activity from
	 */
	public static void showEngagement(Context context) {
		if (!isSponsorPayEnabled()) {
			return;
		}
		// Nothing happens until offers are reported. Starting the intent does not clear it, so the
		// same intent can be launched again.
		if (areOffersAvailable && brandEngageOffersActivityIntent != null) {
			context.startActivity(brandEngageOffersActivityIntent);
		}
	}
	
	/**
	 * Read SponsorPay application ID from the properties.
	 */
	private static String getAppId() {
		// An empty property value is cached as "" and not read again, even if properties are
		// loaded later.
		if (spAppId == null) {
			spAppId = WelberexProperties.getProperty(KEY_FOR_SPONSORPAY_APP_ID);
		}
		return spAppId;
	}

	/**
	 * Read SponsorPay security token from the properties.
	 */
	private static String getSecurityToken() {
		if (spSecurityToken == null) {
			spSecurityToken = WelberexProperties.getProperty(KEY_FOR_SPONSORPAY_SECURITY_TOKEN);
		}
		return spSecurityToken;
	}

	
	private static boolean isSponsorPayEnabled() {
		if (isSponsorPayEnabled == null) {
			// Neither value is null here: start() or the properties supply them, and getProperty()
			// falls back to "". SponsorPay is disabled if either one is empty.
			if (getAppId().isEmpty() || getSecurityToken().isEmpty()) {
				isSponsorPayEnabled = false;
			} else {
				isSponsorPayEnabled = true;
			}
		}
		return isSponsorPayEnabled;
	}
	
	/**
	 * Disable SponsorPay Thanks notification Toast
	 */
	public static void disableThanksNotification() {
		if (!isSponsorPayEnabled()) {
			return;
		}
		SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
	}

	/**
	 * Enable SponsorPay Thanks notification Toast
	 */
	public static void enableThanksNotification() {
		if (!isSponsorPayEnabled()) {
			return;
		}
		SPBrandEngageClient.INSTANCE.setShowRewardsNotification(true);
	}
	
	/**
	 * Disable SponsorPay currency update notification Toast
	 */
	public static void disableRewardNotification() {
		if (!isSponsorPayEnabled()) {
			return;
		}
		SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
	}

	/**
	 * Enable SponsorPay currency update notification Toast
	 */
	public static void enableRewardNotification() {
		if (!isSponsorPayEnabled()) {
			return;
		}
		SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(true);
	}

	/**
	 * Report SP service about some action completed
	 * @param actionId string ID of the action, assigned with SponsorPay
	 */
	public static void reportActionCompleted(String actionId) {
		if (!isSponsorPayEnabled()) {
			return;
		}
		SponsorPayAdvertiser.reportActionCompletion(actionId);
	}

	//
	//Listeners and helpers
	//

	/**
	 * SponsorPay reward event listener
	 */
	public interface RewardListener {
		public void onRewardReceived(double delta, String latestTransactionId);
		public void onErrorOccured(String errorMessage);
	}

	/**
	 * SponsorPay network communicating listener
	 */
	private static class SPHelperCurrencyServerListener implements SPCurrencyServerListener {

		private RewardListener rewardListener = null;
		
		public SPHelperCurrencyServerListener(RewardListener rewListener) {
			super();
			rewardListener = rewListener;
		}

		@Override
		public void onSPCurrencyDeltaReceived(
				SPCurrencyServerSuccesfulResponse successResponse) {
			// Rewards and errors are dropped when start() was given a null RewardListener.
			if (rewardListener != null) {
				rewardListener.onRewardReceived(successResponse.getDeltaOfCoins(),
						successResponse.getLatestTransactionId());
			}
		}

		@Override
		public void onSPCurrencyServerError(
				SPCurrencyServerErrorResponse errorResponse) {
			if (rewardListener != null) {
				// The message has the form "code. type:message".
				rewardListener.onErrorOccured(String.valueOf(errorResponse.getErrorCode()) +
						". " + errorResponse.getErrorType() + ":" +
						errorResponse.getErrorMessage());
			}
		}
		
	}
	
}
