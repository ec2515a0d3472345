/*
 * Connects the configured products to the Play billing service through an IabHelper. The
 * constructor starts setup, loads SKU details into an Inventory, marks the helper inited, then
 * restores owned purchases and reports init to the listener. makePayment launches the purchase
 * flow, and results come back through handleActivityResult to one shared finished listener, which
 * checks the developer payload and validates the signed receipt before marking the product paid.
 * Restores validate each owned purchase on a background thread. mInventory is shared state that
 * purchase, consume and payment-info lookups read and update, so those paths expect setup to have
 * finished.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.BillingConfig;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentInfo;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;
import com.welberex.biglib.payments.googleplay.PurchaseValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages needed calls to Google Play Billing service.
 *  - asks Google Play service for needed data(SKU details) on construction
 *  - once SKU details are loaded, queries Google Play service for all in-app purchases
 *
 */
public class PlayBillingHelper extends BillingHelper {
	private static final String TAG = PlayBillingHelper.class.getSimpleName();

	private String mPublicKey;

	/**
	 * Built once in the constructor and handed to every launchPurchaseFlow call, so all purchase
	 * results go through the same payload and receipt checks.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	/**
	 * Set only after SKU details load successfully; until then makePayment and consumePurchase
	 * refuse to act.
	 */
	private boolean mInited;
	/**
	 * Read only by the constructor when it creates the IabHelper; the enable and disable methods
	 * write it only when no IabHelper exists.
	 */
	private boolean enableDebugLogging = false;

	/**
	 * Holds SKU details and owned purchases. Each inventory query replaces it whole, and purchases
	 * and consumes update it in place.
	 */
	private Inventory mInventory;
	/**
	 * Used when the purchase callback carries no Purchase, so a failed flow can still be reported
	 * against the right product; cleared once a purchase is accepted.
	 */
	private ProductInfo lastBuyAttemptProduct;

	private IabHelper iabHelper = null;

	public PlayBillingHelper(Activity activity, PaymentListener listener, BillingConfig billingConfig)
	{
		setActivity(activity);

		setProducts(billingConfig.getProducts());
		setListener(listener);

		mPublicKey = billingConfig.getPublicKey();

		iabHelper = new IabHelper(getActivity(), mPublicKey);
		iabHelper.enableDebugLogging(enableDebugLogging, TAG);
		// Setup is asynchronous and chains setup, then SKU details, then restore; a failure at
		// either of the first two steps reports init failed with the service response code.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {

				Log.d(TAG, "Play Billing Service Connected.");
				if (result.isFailure())
				{
					getListener().onPaymentFacadeInitFailed(result.getResponse());
				}
				else
				{
					Log.d(TAG, "Setup successful. Querying sku details");
					iabHelper.querySkuDetailsAsync(getAllSkus(), new IabHelper.QuerySkuDetailsListener() {
						public void onQuerySkuDetailsFinished(IabResult result, Inventory inventory) {
							if (result.isSuccess())
							{
								mInventory = inventory;
								mInited = true;
								Log.d(TAG, "Billing init finished. Querying inventory.");
								// Restore is only started here, so onRestored reaches the listener
								// asynchronously, after onPaymentFacadeInitFinished.
								restorePurchases();
								getListener().onPaymentFacadeInitFinished();
							}
							else
							{
								getListener().onPaymentFacadeInitFailed(result.getResponse());
							}
						}
					});
				}
			}
		});

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {

				// A failed flow may deliver a null Purchase, so the product of the last launch is
				// used instead of a SKU lookup.
				ProductInfo product = (info == null) ? lastBuyAttemptProduct : getProductBySku(info.getSku());
				PaymentInfo paymentInfo = getPaymentInfo(product);

				if (result.isFailure()) {
					getListener().onCanceled(paymentInfo, result.getResponse());
				} else if (!verifyDeveloperPayload(info)) {
					getListener().onCanceled(paymentInfo, PaymentFacade.RESULT_VERIFY_ERROR);
				} else {
					PurchaseValidator.validatePurchase(
						getActivity(),
						info.getOriginalJson(),
						info.getSignature(),
						new PurchaseValidator.PurchaseValidatorDelegate() {
							@Override
							public void onPurchaseValidationError(String error,
																  Exception e) {
								// unable to verify, so the purchase is accepted anyway
								// and a warning is logged
								Log.e(TAG, "Purchase validation error: " + error, e);
								Log.w(TAG, "Accepting current purchase without validation");
								lastBuyAttemptProduct = null;
								product.setIsPaid(true);
								// Recording the purchase before rebuilding PaymentInfo puts its
								// date, order id and receipt into the info sent to analytics and
								// the listener. It also lets consumePurchase find it later.
								mInventory.addPurchase(info);
								PaymentInfo paymentInfo = getPaymentInfo(product);

								AnalyticsFacade.trackRevenue(paymentInfo.getPriceCurrencyCode(), paymentInfo.getPriceAmount());
								getListener().onPurchased(paymentInfo);
							}

							@Override
							public void onPurchaseValidated(
									String purchaseData,
									String purchaseSignature) {

								lastBuyAttemptProduct = null;
								product.setIsPaid(true);
								mInventory.addPurchase(info);
								PaymentInfo paymentInfo = getPaymentInfo(product);

								// purchase verified, send revenue
								AnalyticsFacade.trackRevenue(paymentInfo.getPriceCurrencyCode(), paymentInfo.getPriceAmount());
								getListener().onPurchased(paymentInfo);
							}

							// Reports with the PaymentInfo built before validation; the product
							// stays unpaid and lastBuyAttemptProduct is not cleared.
							@Override
							public void onPurchaseInvalidated(
									String purchaseData,
									String purchaseSignature,
									String status) {
								// purchase failed validation
								getListener().onCanceled(paymentInfo, PaymentFacade.RESULT_VERIFY_ERROR);
							}
						});
				}
			}
		};
	}

	/**
	 * Gives one SKU per configured product, in configuration order, for both the details query and
	 * the inventory query.
	 */
	private List<String> getAllSkus()
	{
		List<String> skusList = new ArrayList<String>();
		for(ProductInfo product : getProducts())
		{
			skusList.add(product.getSku());
		}
		return skusList;
	}

	@Override
	public void restorePurchases()
	{
		// The true argument asks for SKU details along with purchases, so the replacement
		// inventory still answers the price lookups in getPaymentInfo.
		iabHelper.queryInventoryAsync(true, getAllSkus(), new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				mInventory = inv;
				if (result.isFailure())
				{
					Log.e(TAG, "Failed to query inventory " + result);
					// a failed query is reported as an empty restore
					getListener().onRestored(new ArrayList<PaymentInfo>());
				}
				else
				{
					Log.d(TAG, "Query inventory was succesful");
					validatePaymentsAsync(inv, new MultiplePaymentsValidateListener() {
						@Override
						public void onPaymentsValidated(ArrayList<PaymentInfo> validatedPaymentsArray) {
							getListener().onRestored(validatedPaymentsArray);
						}
					});
				}
			}
		});
	}

	/**
	 * Validates the purchase of each known SKU on a background thread.
	 *
	 */
	private void validatePaymentsAsync(final Inventory inventory, final MultiplePaymentsValidateListener listener)
	{
		// when called from the UI thread, the result is posted back to it

		boolean isUiThread = false;
		// A Handler built with no arguments binds to the current thread's looper, which here is
		// the main one.
		Handler uiHandler = null;
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			isUiThread = true;
			uiHandler = new Handler();
		}

		final boolean finalIsUIThread = isUiThread;
		final Handler finalUiHandler = uiHandler;

		// validatePurchaseSyncronously blocks until it has an answer, so the per-product loop runs
		// on a new thread.
		Thread validatePaymentsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PaymentInfo> validatedPayments = new ArrayList<PaymentInfo>();
				for (final ProductInfo product : getProducts()) {
					Purchase purchase = inventory.getPurchase(product.getSku());
					// Purchases that are missing or whose payload does not match the product's are
					// skipped, neither restored nor reported.
					if (purchase != null && verifyDeveloperPayload(purchase)) {
						switch (purchase.getPurchaseState())
						{
							// canceled
							case 1:
								// This callback, the refund callback and the invalidation callback
								// run directly on the worker thread rather than being posted to
								// the UI thread.
								getListener().onCanceled(getPaymentInfo(product), PaymentFacade.RESULT_USER_CANCELED);
								break;
							// purchased
							case 0:
								PurchaseValidator.validatePurchaseSyncronously(
									getActivity(),
									purchase.getOriginalJson(),
									purchase.getSignature(),
									new PurchaseValidator.PurchaseValidatorDelegate() {
										@Override
										public void onPurchaseValidated(String purchaseData, String purchaseSignature) {
											product.setIsPaid(true);
											// The list is filled only through these synchronous
											// callbacks, so it is complete by the time the loop
											// ends.
											validatedPayments.add(getPaymentInfo(product));

										}

										@Override
										public void onPurchaseValidationError(String error, Exception e) {
											// unable to verify, so the purchase is accepted anyway
											Log.e(TAG, "Purchase validation error: " + error, e);
											Log.w(TAG, "Accepting current purchase without validation");
											product.setIsPaid(true);
											validatedPayments.add(getPaymentInfo(product));
										}

										@Override
										public void onPurchaseInvalidated(
												String purchaseData,
												String purchaseSignature,
												String status) {

											getListener().onCanceled(getPaymentInfo(product), PaymentFacade.RESULT_VERIFY_ERROR);
										}
									});
								break;
							// refunded
							case 2:
								getListener().onRefunded(getPaymentInfo(product));
								break;
							default:
								break;
						}
					}

				}

				// For example, restorePurchases called on the main thread gets onRestored posted
				// back to the main thread; called from another thread, it gets onRestored on the
				// worker thread.
				if(finalIsUIThread)
				{
					finalUiHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onPaymentsValidated(validatedPayments);
						}
					});
				}
				else
				{
					listener.onPaymentsValidated(validatedPayments);
				}
			}
		});

		validatePaymentsThread.start();
	}

	private interface MultiplePaymentsValidateListener
	{
		public void onPaymentsValidated(ArrayList<PaymentInfo> validatedPaymentsArray);
	}

	/**
	 * True only when the SKU maps to a configured product and that product's payload equals the
	 * purchase's; an unknown SKU yields false.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		ProductInfo product = getProductBySku(p.getSku());

		return product != null && product.getPayloads().equals(payload);
	}

	@Override
	public void enableDebugLogging()
	{
		// After internalDestroy the helper is null, so the call only records the choice in the
		// field.
		if(iabHelper != null)
			iabHelper.enableDebugLogging(true, TAG);
		else
			enableDebugLogging = true;
	}

	@Override
	public void disableDebugLogging()
	{
		if(iabHelper != null)
			iabHelper.enableDebugLogging(false, TAG);
		else
			enableDebugLogging = false;
	}

	@Override
	public void makePayment(ProductInfo product)
	{
		// Before init the request is dropped with just a log entry; the listener hears nothing.
		if (!mInited) {
			Log.e(TAG, "Billing not inited");
			return;
		}

		String sku = product.getSku();

		if(sku == null)
		{
			getListener().onCanceled(getPaymentInfo(product), PaymentFacade.RESULT_PRODUCT_NOT_FOUND_IN_CONFIG);
		}
		else if(product.isPaid())
			getListener().onCanceled(getPaymentInfo(product), PaymentFacade.RESULT_ITEM_ALREADY_OWNED);
		else
		{
			// Remembered before launching so a callback without a Purchase can still name this
			// product.
			lastBuyAttemptProduct = product;
			// The flow's result arrives only if the host passes this request code's activity
			// result to handleActivityResult.
			iabHelper.launchPurchaseFlow(getActivity(), sku, PaymentFacade.REQUEST_CODE_GPLAY, mPurchaseFinishedListener, product.getPayloads());
		}
	}

	@Override
	protected PaymentInfo getPaymentInfo(ProductInfo product)
	{
		PaymentInfo info = new PaymentInfo();
		info.setProductName(product.getName());
		info.setBilling(PaymentFacade.BILLING_PLAY);
		if (mInventory.hasDetails(product.getSku())) {
			SkuDetails details = mInventory.getSkuDetails(product.getSku());
			info.setPrice(details.getPrice());
			info.setType(details.getType());
			info.setSku(details.getSku());
			// Prices come in micros: 1990000 becomes 1.99. A zero amount leaves the currency code
			// and amount unset.
			if (0 != details.getPriceAmountMicros()) {
				info.setPriceCurrencyCode(details.getPriceCurrencyCode());
				info.setPriceAmount(details.getPriceAmountMicros() / 1E06F);
			}
		}
		// Order fields are filled only for owned products; unowned ones carry just name and price
		// data.
		if (mInventory.hasPurchase(product.getSku())) {
			Purchase purchase = mInventory.getPurchase(product.getSku());
			info.setDate(purchase.getPurchaseTime());
			info.setOrderId(purchase.getOrderId());
			info.setgPlayIAPPurchaseData(purchase.getOriginalJson());
			info.setgPlayIAPPurchaseDataSignature(purchase.getSignature());
		}
		return info;
	}

	@Override
	protected void consumePurchase(ProductInfo product)
	{
		// The error info is built by hand because getPaymentInfo reads mInventory, which is unset
		// before init. A missing purchase and an uninited helper get the same code.
		if (!mInited || !mInventory.hasPurchase(product.getSku())) {
			PaymentInfo error = new PaymentInfo();
			error.setBilling(PaymentFacade.BILLING_PLAY);
			error.setSku(product.getSku());
			error.setProductName(product.getName());
			getListener().onCanceled(error, PaymentFacade.RESULT_BILLING_UNAVAILABLE);
			return;
		}

		// Captured before consuming so the reported info still holds the order data after the
		// purchase is erased.
		final PaymentInfo paymentInfo = getPaymentInfo(product);
		this.iabHelper.consumeAsync(mInventory.getPurchase(product.getSku()),
				new IabHelper.OnConsumeFinishedListener() {
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						if (result.isSuccess()) {
							// Clearing the paid flag and the inventory entry lets makePayment buy
							// the product again instead of rejecting it as already owned.
							product.setIsPaid(false);
							mInventory.erasePurchase(product.getSku());
							getListener().onConsume(paymentInfo);
						} else {
							getListener().onCanceled(paymentInfo, result.getResponse());
						}
					}
				});
	}

	/**
	 * The host activity must forward its onActivityResult here; otherwise the purchase finished
	 * listener never runs.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void internalDestroy(Activity main) {
		// Disposes only when given an activity. Nulling the reference makes a repeat call skip
		// disposal.
		if(iabHelper != null && main != null)
		{
			iabHelper.dispose();
			iabHelper = null;
		}
	}

}
