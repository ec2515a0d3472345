/*
 * Runs a Fortumo payment screen. onCreate reads the extras written by
 * FortumoBillingHelper.makePayment into a PaymentRequestBuilder and starts the payment at once.
 * The SDK's cancel, failure and success callbacks map to PaymentFacade result codes. Each wraps
 * the response in a PaymentInfo, returns it under EXTRA_PAYMENT_RESPONSE and finishes the
 * activity. The pending and alternative-method callbacks only log and leave the screen open.
 */
package com.welberex.biglib.payments.fortumo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welberex.biglib.R;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentInfo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;

public class FortumoPaymentActivity extends PaymentActivity {

	/**
	 * These are extra keys shared with FortumoBillingHelper, and both sides must use these
	 * constants for the values to arrive.
	 */
	public static final String SECRET_KEY = "secretKey";
	public static final String SERVICE = "service";
	public static final String DISPLAY_STRING = "display_string";
	public static final String PRODUCT_NAME_STRING = "product_name_string";
	public static final String ICON_TO_SHOW = "icon_to_show";
	public static final String CREDITS_MULTIPLIER = "creditsMultiplier";
	public static final String CONSUMABLE = "consumable";
	public static final String SKU = "sku";


	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);


		PaymentRequestBuilder builder = new PaymentRequestBuilder();


		Intent extra = getIntent();
		// Each extra is applied only if present, so anything the helper skipped keeps the
		// builder's default.
		if (extra.hasExtra(DISPLAY_STRING)) {
			builder.setDisplayString(extra.getStringExtra(DISPLAY_STRING));
		}
		if (extra.hasExtra(PRODUCT_NAME_STRING)) {
			builder.setProductName(extra.getStringExtra(PRODUCT_NAME_STRING));
		}
		if (extra.hasExtra(ICON_TO_SHOW)) {
			// hasExtra has already confirmed the key, so the drawable default is returned only
			// when the stored value is not an int.
			int iconId = extra.getIntExtra(ICON_TO_SHOW, R.drawable.icon);
			if (iconId > 0) {
				builder.setIcon(iconId);
			}
		}
		if (extra.hasExtra(CREDITS_MULTIPLIER)) {
			// A non-positive multiplier, including the 0.0 default, is dropped.
			double multiplier = extra.getDoubleExtra(CREDITS_MULTIPLIER, 0.0);
			if (multiplier > 0) {
				builder.setCreditsMultiplier(multiplier);
			}
		}
		if (extra.hasExtra(CONSUMABLE)) {
			builder.setConsumable(extra.getBooleanExtra(CONSUMABLE, false));
		}
		if (extra.hasExtra(SKU)) {
			builder.setSku(extra.getStringExtra(SKU));
		}
		// setService takes both the service id and the secret. If either is missing, the request
		// is built without them.
		if (extra.hasExtra(SECRET_KEY) && extra.hasExtra(SERVICE)) {
			builder.setService(extra.getStringExtra(SERVICE), extra.getStringExtra(SECRET_KEY));

		}

		// The payment starts as soon as the activity is created, and the outcome arrives later
		// through the onPayment callbacks below.
		makePayment(builder.build());
	}

	/**
	 * paymentInfo stays null when the response is null. If filling it throws, the partly filled
	 * object is still returned.
	 */
	private void createPaymentInfoWithResponse(final PaymentResponse fortumoPaymentResponse, int result){
		PaymentInfo paymentInfo = null;
		if(fortumoPaymentResponse!=null){
			try{
				paymentInfo = new PaymentInfo();

				paymentInfo.setBilling(PaymentFacade.BILLING_FORTUMO);

				// If the response has no date, the PaymentInfo date stays at its default.
				// Otherwise it is stored as epoch milliseconds via getTime.
				if(fortumoPaymentResponse.getDate()!=null){
					paymentInfo.setDate(fortumoPaymentResponse.getDate().getTime());
				}

				paymentInfo.setProductName(fortumoPaymentResponse.getProductName());
				paymentInfo.setSku(fortumoPaymentResponse.getSku());

			}catch(Exception e){
				Log.e("FortumoPaymentActivity", e.toString());
			}

		}

		// The result intent is sent even when paymentInfo is null, so the receiver must handle a
		// null EXTRA_PAYMENT_RESPONSE.
		Intent resultIntent = new Intent();
		resultIntent.putExtra(PaymentFacade.EXTRA_PAYMENT_RESPONSE, paymentInfo);
		setResult(result, resultIntent);
		// finish hands the result code and intent back to the activity that called
		// startActivityForResult.
		finish();
	}

	@Override
	protected void onPaymentCanceled(PaymentResponse response) {
		super.onPaymentCanceled(response);
		Log.e("FortumoPaymentActivity", "Cancel");
		// A cancel is reported as RESULT_USER_CANCELED, carrying whatever response data the SDK
		// supplied.
		createPaymentInfoWithResponse( response, PaymentFacade.RESULT_USER_CANCELED);
	}

	@Override
	protected void onPaymentFailed(PaymentResponse response) {
		super.onPaymentFailed(response);
		Log.e("FortumoPaymentActivity", "Failed");
		createPaymentInfoWithResponse(response, PaymentFacade.RESULT_ERROR);		
	}

	@Override
	protected void onPaymentSuccess(PaymentResponse response) {
		super.onPaymentSuccess(response);
		Log.e("FortumoPaymentActivity", "Billed");

		createPaymentInfoWithResponse(response, PaymentFacade.RESULT_OK);		
	}

	@Override
	protected void onPaymentPending(PaymentResponse response) {
		// Pending sets no result and does not finish, so the screen stays open until a later
		// callback.
		super.onPaymentPending(response);
		Log.e("FortumoPaymentActivity", "Payment Pending");

	}

	@Override
	protected void onUseAlternativePaymentMethod(PaymentResponse response) {
		super.onUseAlternativePaymentMethod(response);
		// Like pending, this path returns nothing to the caller and keeps the activity running.
		Log.e("FortumoPaymentActivity", "Using altentative payment");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
