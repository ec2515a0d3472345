/*
 * Adapts the Fortumo SDK to the shared BillingHelper contract. Construction stores the config's
 * products, secret and service id, then starts a background restore of non-consumable purchases.
 * makePayment packs a product's fields into an Intent and launches FortumoPaymentActivity for a
 * result. When the restore task finishes it calls onStatusTaskComplete, which tells the
 * PaymentListener that initialisation is done. Consumption, teardown and debug-logging hooks do
 * nothing here.
 */
package com.welberex.biglib.payments.fortumo;

import android.app.Activity;
import android.content.Intent;

import com.welberex.biglib.payments.BillingConfig;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentInfo;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;

public class FortumoBillingHelper extends BillingHelper implements FortumoRestorePurchaseTask.StatusTaskListener {
	/**
	 * The secret and service id are forwarded to the payment screen only when both are non-null.
	 */
	private String mAppSecret;

	private String mService;
	
	public FortumoBillingHelper(Activity act, PaymentListener listener, BillingConfig conf) {
		setActivity(act);
		setListener(listener);
		setProducts(conf.getProducts());
		mAppSecret = conf.getAppSecret();
		mService = conf.getServiceId();
		// Runs last so the task sees the activity, listener and products set above. The
		// init-finished callback therefore fires asynchronously, after the constructor has
		// returned.
		restorePurchases();
	}

	@Override
	protected void internalDestroy(Activity activity) {
		// do nothing
	}		
	
	@Override
	protected void consumePurchase(ProductInfo product) {
		// do nothing
	}
	
	@Override
	public void enableDebugLogging() {
		// do nothing
	}

	@Override
	public void disableDebugLogging() {
		// do nothing
	}
	
	@Override
	public void restorePurchases() {
		// The task gets this helper as its status listener and the PaymentListener separately, so
		// restored purchases and the init signal arrive through two different callbacks.
		FortumoRestorePurchaseTask checkNonConsumableStatusTask = new FortumoRestorePurchaseTask(getActivity(), getProducts(), this, getListener());
		// An AsyncTask instance can be executed only once, so each restore builds a fresh task.
		checkNonConsumableStatusTask.execute((Void)null);
	}
	
	@Override
	public void makePayment(ProductInfo product) {
		Intent intent = new Intent(getActivity(), FortumoPaymentActivity.class);
		// A null product still launches the payment screen, just without any extras.
		if (product != null) {
			if (product.getName() != null) {
				intent.putExtra(FortumoPaymentActivity.PRODUCT_NAME_STRING, product.getName());
			}
			if (product.getDisplayName() != null) {
				intent.putExtra(FortumoPaymentActivity.DISPLAY_STRING, product.getDisplayName());
			}
			// Zero or negative icons and multipliers are left out, so the payment activity leaves
			// those builder settings unset.
			if (product.getIcon() > 0) {
				intent.putExtra(FortumoPaymentActivity.ICON_TO_SHOW, product.getIcon());
			}
			if (product.getCreditMultiplier() > 0) {
				intent.putExtra(FortumoPaymentActivity.CREDITS_MULTIPLIER, product.getCreditMultiplier());
			}
			if (product.getSku() != null) {
				intent.putExtra(FortumoPaymentActivity.SKU, product.getSku());
			}
			// Only a true flag is sent, and a missing extra leaves the builder's consumable
			// setting untouched.
			if (product.isConsumable()) {
				intent.putExtra(FortumoPaymentActivity.CONSUMABLE, true);
			}
			if ((mAppSecret != null) && (mService != null)) {
				intent.putExtra(FortumoPaymentActivity.SECRET_KEY, mAppSecret);
				intent.putExtra(FortumoPaymentActivity.SERVICE, mService);
			}
		}
		// The result arrives in the host activity's onActivityResult under REQUEST_CODE_FORTUMO.
		getActivity().startActivityForResult(intent, PaymentFacade.REQUEST_CODE_FORTUMO);
	}
	
	/**
	 * The restore task calls this after onRestored, so listeners see restored purchases before the
	 * init-finished signal.
	 */
	public void onStatusTaskComplete() {
		if (getListener() != null) {
			getListener().onPaymentFacadeInitFinished();
		}
	}

	@Override
	protected PaymentInfo getPaymentInfo(ProductInfo product) {
		// Built from the product definition alone. Unlike the activity's response-based
		// PaymentInfo, it has no date.
		PaymentInfo paymentInfo = new PaymentInfo();
		
		paymentInfo.setBilling(PaymentFacade.BILLING_FORTUMO);
		paymentInfo.setProductName(product.getName());
		paymentInfo.setSku(product.getSku());
		
		return paymentInfo;
	}
}
