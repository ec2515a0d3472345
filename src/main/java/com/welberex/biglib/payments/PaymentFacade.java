/*
 * Keeps one process-wide billing helper and its parsed config in static fields and gives the app a
 * single static entry point for payments. init parses the config once (unless setProducts already
 * did) and builds the helper for the provider the config names, so init has to come before every
 * call that delegates to billingHelper. handlePayResponse routes activity results by request code:
 * Fortumo results are handled here and Play results are passed to the Play helper. destroy clears
 * both statics, so the next init starts from a freshly parsed config.
 */
package com.welberex.biglib.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.amazon.AmazonBillingHelper;
import com.welberex.biglib.payments.fortumo.FortumoBillingHelper;
import com.welberex.biglib.payments.googleplay.iabhelper.PlayBillingHelper;

import java.util.ArrayList;

public class PaymentFacade
{
	/**
	 * Values for PaymentInfo's billing field; the Amazon helper stores BILLING_AMAZON.
	 */
	public static final String BILLING_PLAY = "billingGooglePlay";
	public static final String BILLING_FORTUMO = "billingFortumo";
	public static final String BILLING_AMAZON = "billingAmazon";

	/**
	 * Intent extra key under which a Fortumo result carries a serialized PaymentInfo, read in
	 * handlePayResponse.
	 */
	public final static String EXTRA_PAYMENT_RESPONSE = "com.welberex.biglib.BillingResponseHandler.paymentResponse";

	/**
	 * Result codes handed to PaymentListener callbacks; the Amazon helper maps its failed purchase
	 * statuses onto ERROR, ITEM_UNAVAILABLE and ITEM_ALREADY_OWNED.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	public static final int RESULT_VERIFY_ERROR = -1;
	public static final int RESULT_PRODUCT_NOT_FOUND_IN_CONFIG = -2;

	/**
	 * Activity request codes that handlePayResponse claims; with any other code it returns false
	 * without touching the helper.
	 */
	public static final int REQUEST_CODE_FORTUMO      = 10002;
	public static final int REQUEST_CODE_GPLAY        = 10001;

	/**
	 * Both stay null until init or setProducts, and destroy resets them to null.
	 */
	private static BillingHelper billingHelper = null;
	private static BillingConfig billingConfig = null;

	public static void init(Activity activity, PaymentListener listener)
	{
		// A repeated init, such as one from a recreated activity, only rebinds the activity and
		// listener, so the config is not re-read and the provider is not switched.
		if (billingHelper != null)
		{
			billingHelper.setActivity(activity);
			billingHelper.setListener(listener);
		}
		else
		{
			// The config can already exist from setProducts, and in that case its product list is
			// kept.
			if (billingConfig == null)
			{
				billingConfig = ParserHelper.parseConfig(activity);
			}
			billingHelper = getActiveBillingHelper(activity, listener, billingConfig);
			// No provider matched, so billingHelper stays null and a later init call repeats the
			// whole lookup.
			if (billingHelper == null)
			{
				listener.onPaymentFacadeInitFailed(RESULT_BILLING_UNAVAILABLE);
			}
		}
	}

	/**
	 * Chooses a helper by the config's provider and gives it the same activity, listener and
	 * config; any other provider value yields null.
	 */
	private static BillingHelper getActiveBillingHelper(Activity activity, PaymentListener listener, BillingConfig conf)
	{
		BillingHelper helper = null;

		Billing.BillingProvider provider = conf.getBillingProvider();

		if (provider == Billing.BillingProvider.FORTUMO)
		{
			helper = new FortumoBillingHelper(activity, listener, conf);
		}
		else if (provider == Billing.BillingProvider.GOOGLE_PLAY)
		{
			helper = new PlayBillingHelper(activity, listener, conf);
		}
		else if(provider == Billing.BillingProvider.AMAZON)
		{
			helper = new AmazonBillingHelper(activity, listener, conf);
		}

		return helper;
	}

	/**
	 * Each string becomes a ProductInfo whose name and sku are both that string, so "coins_100"
	 * gives name "coins_100" and sku "coins_100". The Amazon helper reads its products from the
	 * config in its constructor during init.
	 */
	public static void setProducts(Context context, String[] products)
	{
		ArrayList<ProductInfo> productsArrayList = new ArrayList<ProductInfo>();
		for (String product : products)
		{
			ProductInfo productInfo = new ProductInfo();
			productInfo.setName(product);
			productInfo.setSku(product);
			productsArrayList.add(productInfo);
		}

		// Parsing here lets products be set before init, and init then reuses this config.
		if (billingConfig == null)
		{
			billingConfig = ParserHelper.parseConfig(context);
		}
		billingConfig.setProducts(productsArrayList);
	}

	/**
	 * Get product information by productName
	 *
	 * @param productName name of the product to look up
	 */
	public static PaymentInfo getProductInfo(String productName)
	{
		return billingHelper.getPaymentInfo(productName);
	}

	public static ArrayList<ProductInfo> getProducts()
	{
		return billingHelper.getProducts();
	}

	public static void makePayment(String productName)
	{
		billingHelper.makePayment(productName);
	}

	public static void restorePurchases()
	{
		billingHelper.restorePurchases();
	}

	/**
	 * Check, is product paid or not
	 *
	 * @param productName product
	 * @return is paid or not
	 */
	public static boolean isPaid(String productName)
	{
		// An unknown product name gives null here and is reported as not paid.
		ProductInfo productInfo = billingHelper.getProductInfo(productName);
		if (productInfo != null)
			return productInfo.isPaid();
		return false;
	}

	/**
	 * Mark product as consumed
	 *
	 * @param productName
	 */
	public static void consumePurchase(String productName)
	{
		billingHelper.consumePurchase(productName);
	}

	/**
	 * Returns true only when the result belonged to a billing request and was dispatched, so the
	 * caller can handle everything else itself.
	 */
	public static boolean handlePayResponse(Intent data, int requestCode, int resultCode)
	{
		boolean handled = false;

		if (requestCode == REQUEST_CODE_FORTUMO || requestCode == REQUEST_CODE_GPLAY)
		{
			Log.d("PaymentFacade", "Start handle purchase");
			Log.d("PaymentFacade", "onActivityResult(" + requestCode + ","
					+ resultCode + "," + data);

			// This check runs before the provider branches, so it covers both request codes, and
			// the listener gets a null PaymentInfo together with the raw resultCode.
			if (data == null)
			{
				// No response data (e.g. the user pressed Back), so the
				// purchase is reported as canceled
				Log.d("PaymentFacade", "ResponseData is null");

				billingHelper.getListener().onCanceled(null, resultCode);
				handled = true;
			}
			else if (requestCode == REQUEST_CODE_FORTUMO)
			{
				Log.i("PaymentFacade", "Is fortumo purchase");
				PaymentInfo paymentInfo = (PaymentInfo) data.getSerializableExtra(EXTRA_PAYMENT_RESPONSE);

				// Revenue is tracked only for RESULT_OK and before the listener is told; any other
				// resultCode goes unchanged to onCanceled.
				if (resultCode == RESULT_OK)
				{
					AnalyticsFacade.trackRevenue(paymentInfo.getPriceCurrencyCode(), paymentInfo.getPriceAmount());
					billingHelper.getListener().onPurchased(paymentInfo);
				}
				else
				{
					billingHelper.getListener().onCanceled(paymentInfo, resultCode);
				}
				handled = true;
			}
			else if (requestCode == REQUEST_CODE_GPLAY)
			{
				// A Play result counts as handled only when the active helper is the Play one;
				// otherwise false is returned.
				if(billingHelper instanceof PlayBillingHelper)
				{
					((PlayBillingHelper) billingHelper).handleActivityResult(requestCode, resultCode, data);
					handled = true;
				}
			}
		}

		return handled;
	}

	public static void destroy(Activity activity)
	{
		if (billingHelper != null)
		{
			billingHelper.destroy(activity);
		}
		// Both fields are cleared even if no helper existed, so products set earlier through
		// setProducts are dropped and the next init parses the config again.
		billingHelper = null;
		billingConfig = null;
	}

	/**
	 * Enables debug logging of the active BillingHelper
	 */
	public static void enableDebugLogging()
	{
		billingHelper.enableDebugLogging();
	}

	/**
	 * Disables debug logging of the active BillingHelper
	 */
	public static void disableDebugLogging()
	{
		billingHelper.disableDebugLogging();
	}
}
