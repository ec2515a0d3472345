package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import store.StoreCatalogue;

/**
 * Stand-in for Amazon's in-app purchasing (billing, IAP v1). Answers come on the main looper.
 * Items come from the store catalogue; a purchase fails unless a test's own call set how the next
 * one ends; purchase updates list what tests granted and revoked.
 */
public class PurchasingManager {
	public static final String USER_ID = "amazon-user";

	private static PurchasingObserver observer;
	private static int requests;
	private static PurchaseResponse.PurchaseRequestStatus nextPurchase;
	static final Set<Receipt> granted = new LinkedHashSet<Receipt>();
	static final Set<String> revoked = new HashSet<String>();

	/** A test's own call: how the next purchase ends. */
	public static void setNextPurchaseStatus(PurchaseResponse.PurchaseRequestStatus status) {
		nextPurchase = status;
	}

	/** A test's own call: the user owns this receipt. */
	public static void grant(Receipt receipt) {
		granted.add(receipt);
	}

	/** A test's own call: the purchase of sku was revoked. */
	public static void revoke(final String sku) {
		revoked.add(sku);
		granted.removeIf(receipt -> receipt.getSku().equals(sku));
	}

	private static String answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
		return "request-" + (++requests);
	}

	private static Item.ItemType typeOf(JSONObject item) {
		return "entitled".equals(item.optString("type")) ? Item.ItemType.ENTITLED : Item.ItemType.CONSUMABLE;
	}

	public static void registerObserver(final PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		answer(new Runnable() {
			public void run() {
				// Sandbox mode is reported as true on every call, while Amazon's SDK passes
				// whether it really runs in sandbox mode.
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		return answer(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final Map<String, Item> items = new HashMap<String, Item>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			JSONObject item = StoreCatalogue.items().get(sku);
			if (item == null) {
				unavailable.add(sku);
			} else {
				items.put(sku, new Item(item.optString("price"), typeOf(item)));
			}
		}
		final ItemDataResponse.ItemDataRequestStatus status = items.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.FAILED
				: unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
						: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		return answer(new Runnable() {
			public void run() {
				observer.onItemDataResponse(new ItemDataResponse(status, items, unavailable));
			}
		});
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = "request-" + (requests + 1);
		JSONObject item = StoreCatalogue.items().get(sku);
		PurchaseResponse.PurchaseRequestStatus status = nextPurchase != null ? nextPurchase
				: PurchaseResponse.PurchaseRequestStatus.FAILED;
		nextPurchase = null;
		Receipt receipt = null;
		if (item == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else {
			for (Receipt owned : granted) {
				if (owned.getSku().equals(sku) && owned.getItemType() == Item.ItemType.ENTITLED) {
					status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
				}
			}
			if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
				receipt = new Receipt(sku, typeOf(item), null);
				granted.add(receipt);
			}
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
		return answer(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
	}

	/**
	 * The offset is ignored and every granted receipt and revoked sku comes back, while Amazon's
	 * SDK returns only the updates after the given offset.
	 */
	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new LinkedHashSet<Receipt>(granted),
				new HashSet<String>(revoked));
		return answer(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(response);
			}
		});
	}
}
