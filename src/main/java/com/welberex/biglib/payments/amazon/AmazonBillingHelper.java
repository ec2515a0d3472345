/*
 * Runs purchases through the Amazon purchasing SDK, where every request is answered later on a
 * registered observer. Initialisation is a chain: SDK available, user id request, item data
 * request, then caching a PaymentInfo per product, starting a restore, and reporting init
 * finished. Purchase request ids are mapped to SKUs so failed responses can name their product.
 * ownedProducts gathers receipts across paged update responses and goes to onRestored after the
 * last page; consuming and debug logging do nothing here.
 */
package com.welberex.biglib.payments.amazon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welberex.biglib.payments.BillingConfig;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentInfo;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonBillingHelper extends BillingHelper
{
	private final static String TAG = AmazonBillingHelper.class.getSimpleName();
	private static final String CURRENCY_CODE_USD = "USD";

	private boolean inited = false;
	private boolean debugLoggingEnabled = false;
	private String userId = "";
	/**
	 * Request id to SKU for purchases started here, so a failed purchase response can be tied back
	 * to its product.
	 */
	private Map<String, String> requestedPurchases = new HashMap<String, String>();
	/**
	 * Products found owned by restores and purchases; restorePurchases clears it, and it is the
	 * list passed to onRestored.
	 */
	private ArrayList<PaymentInfo> ownedProducts = new ArrayList<PaymentInfo>();

	/**
	 * Keyed by config product name and filled from the item data response.
	 */
	private Map<String, PaymentInfo> paymentsInfo = new HashMap<String, PaymentInfo>();

	private boolean isSandboxModeEnabled = false;

	public AmazonBillingHelper(Activity activity, PaymentListener listener,
			BillingConfig conf)
	{
		// Products and listener are set before the observer is registered because its callbacks
		// read both through getProducts and getListener.
		setActivity(activity);
		setProducts(conf.getProducts());
		setListener(listener);

		PurchasesObserver purchasesObserver = new PurchasesObserver(activity);
		PurchasingManager.registerObserver(purchasesObserver);		
	}

	@Override
	public void enableDebugLogging()
	{
	}

	@Override
	protected PaymentInfo getPaymentInfo(ProductInfo product)
	{
		// Returns the cached entry when item data covered the product, otherwise a new one with
		// only name and sku that is not stored. PaymentInfo does not override equals, so
		// ownedProducts.remove matches only the same instance, which the cached entries provide.
		PaymentInfo paymentInfo = paymentsInfo.get(product.getName());
		if(paymentInfo == null)
		{
			paymentInfo = new PaymentInfo();
			paymentInfo.setProductName(product.getName());
			paymentInfo.setSku(product.getSku());
		}		
		return paymentInfo;
	}

	@Override
	protected void makePayment(ProductInfo productInfo)
	{
		// The SDK answers with a request id now and with the result later in onPurchaseResponse.
		String requestId = PurchasingManager.initiatePurchaseRequest(productInfo.getSku());
		requestedPurchases.put(requestId, productInfo.getSku());
	}

	@Override
	protected void restorePurchases()
	{
		// Clearing happens before the first page so later pages add to one list, and
		// Offset.BEGINNING starts from the earliest update.
		ownedProducts.clear();
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	private void requestProductsInfo()
	{
		// The set drops SKUs that are shared by several products.
		Set<String> skus = new HashSet<String>();
		for(ProductInfo productInfo : getProducts())
		{
			skus.add(productInfo.getSku());
		}
		PurchasingManager.initiateItemDataRequest(skus);
	}

	@Override
	protected void consumePurchase(ProductInfo productInfo)
	{
		Log.i(TAG, "Amazon billing doesn't support consuming, nothing to do");
	}

	@Override
	protected void internalDestroy(Activity activity)
	{
		paymentsInfo = null;
		ownedProducts = null;
		requestedPurchases = null;
	}

	@Override
	public void disableDebugLogging()
	{
	}

	private class PurchasesObserver extends PurchasingObserver
	{
		private final String TAG = new StringBuilder(AmazonBillingHelper.class.getSimpleName())
		.append(".").append(PurchasesObserver.class.getSimpleName()).toString();

		public PurchasesObserver(Context context)
		{
			super(context);
		}

		@Override
		public void onSdkAvailable(boolean isSandboxMode)
		{
			// First step of the init chain: record the sandbox flag and ask for the user id.
			isSandboxModeEnabled = isSandboxMode;
			PurchasingManager.initiateGetUserIdRequest();
		}

		@Override
		public void onGetUserIdResponse(GetUserIdResponse userIdResponse)
		{
			// On success the chain moves on to item data; otherwise init fails with
			// BILLING_UNAVAILABLE and goes no further.
			if(userIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
			{
				userId = userIdResponse.getUserId();
				requestProductsInfo();
			}
			else
			{
				getListener().onPaymentFacadeInitFailed(PaymentFacade.RESULT_BILLING_UNAVAILABLE);
			}
		}

		@Override
		public void onItemDataResponse(ItemDataResponse itemDataResponse)
		{
			ItemDataResponse.ItemDataRequestStatus responseStatus = itemDataResponse.getItemDataRequestStatus();
			// A failed or empty item response fails init with ITEM_UNAVAILABLE and caches nothing.
			if (responseStatus == ItemDataResponse.ItemDataRequestStatus.FAILED ||
					itemDataResponse.getItemData().isEmpty())
			{
				getListener().onPaymentFacadeInitFailed(PaymentFacade.RESULT_ITEM_UNAVAILABLE);
				return;
			}

			for(String sku : itemDataResponse.getItemData().keySet())
			{
				Item item = itemDataResponse.getItemData().get(sku);
				// The SKU is mapped back to its config product so the cache is keyed by product
				// name.
				String productName = getProductBySku(sku).getName();
				PaymentInfo paymentInfo = new PaymentInfo();
				paymentInfo.setBilling(PaymentFacade.BILLING_AMAZON);
				paymentInfo.setProductName(productName);
				paymentInfo.setSku(sku);
				paymentInfo.setType(item.getItemType().toString());
				paymentInfo.setPrice(item.getPrice());
				paymentsInfo.put(productName, paymentInfo);
			}

			// Unavailable SKUs are only logged, and init still finishes.
			if(responseStatus == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS)
			{
				for(String sku : itemDataResponse.getUnavailableSkus())
				{
					Log.w(TAG, "Unavailable SKU: " + sku);
				}
			}

			// This only starts the restore; its result arrives through onPurchaseUpdatesResponse
			// and onRestored.
			restorePurchases();
			getListener().onPaymentFacadeInitFinished();
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse puResponse)
		{
			if(puResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
			{
				// Revoked SKUs leave the owned list and are reported through onRefunded.
				for(String revokedSku : puResponse.getRevokedSkus())
				{
					PaymentInfo revokedPurchase = getPaymentInfo(getProductBySku(revokedSku));
					ownedProducts.remove(revokedPurchase);
					getListener().onRefunded(revokedPurchase);
				}

				for(Receipt receipt : puResponse.getReceipts())
				{
					PaymentInfo paymentInfo = getPaymentInfo(getProductBySku(receipt.getSku()));
					// Consumable and entitled receipts always count as owned.
					if((receipt.getItemType() == Item.ItemType.CONSUMABLE) ||
							(receipt.getItemType() == Item.ItemType.ENTITLED))
					{
						ownedProducts.add(paymentInfo);
					}
					// Only active subscriptions (no end date) count as owned
					if((receipt.getItemType() == Item.ItemType.SUBSCRIPTION) &&
							(receipt.getSubscriptionPeriod().getEndDate() == null))
					{
						ownedProducts.add(paymentInfo);
					}
				}

				// While more pages remain, the next one is requested at the returned offset and
				// onRestored waits. With two pages, the first adds A and asks for more, and the
				// second adds B and calls onRestored with [A, B].
				if(puResponse.isMore())
				{					
					PurchasingManager.initiatePurchaseUpdatesRequest(puResponse.getOffset());
				}
				else
				{
					getListener().onRestored(ownedProducts);
				}
			}
			else
			{
				// A failed request still ends the restore, passing whatever ownedProducts already
				// holds.
				getListener().onRestored(ownedProducts);
			}
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse)
		{
			PurchaseResponse.PurchaseRequestStatus purchaseStatus = purchaseResponse.getPurchaseRequestStatus();
			if(purchaseStatus == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
			{
				Receipt receipt = purchaseResponse.getReceipt();
				ProductInfo product = getProductBySku(receipt.getSku());
				// A subscription receipt that has an end date is logged only, and is neither added
				// to ownedProducts nor reported to the listener.
				if((receipt.getItemType() == Item.ItemType.SUBSCRIPTION) &&
							(receipt.getSubscriptionPeriod().getEndDate() != null))
				{
					Log.i(TAG, "Expired subscription received in purchase response");
				}
				else
				{
					// A successful purchase is added to the owned list and reported with the same
					// cached PaymentInfo.
					ownedProducts.add(getPaymentInfo(product));
					getListener().onPurchased(getPaymentInfo(product));
				}
			} 
			else
			{
				// The SKU is recovered from the request id, and then FAILED maps to RESULT_ERROR,
				// INVALID_SKU to ITEM_UNAVAILABLE and ALREADY_ENTITLED to ITEM_ALREADY_OWNED. Any
				// other unsuccessful status produces no callback.
				String requestedSku = requestedPurchases.get(purchaseResponse.getRequestId());
				PaymentInfo paymentInfo = getPaymentInfo(getProductBySku(requestedSku));
				if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.FAILED)
				{
					getListener().onCanceled(paymentInfo, PaymentFacade.RESULT_ERROR);
				}
				if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU)
				{
					getListener().onCanceled(paymentInfo, PaymentFacade.RESULT_ITEM_UNAVAILABLE);
				}
				if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED)
				{
					getListener().onCanceled(paymentInfo, PaymentFacade.RESULT_ITEM_ALREADY_OWNED);
				}
			}  
		}
	}

}
