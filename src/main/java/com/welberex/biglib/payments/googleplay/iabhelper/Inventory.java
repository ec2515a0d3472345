/*
 * Two maps keyed by SKU, filled by IabHelper's queries and read by callers; adding under a SKU
 * that is already present replaces the earlier entry, and erasePurchase removes one purchase from
 * its map.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The SKU details and the owned, verified purchases that a query brought back, by SKU.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchaseMap.containsKey(sku);
	}

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public void erasePurchase(String sku) {
		purchaseMap.remove(sku);
	}

	public void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	/**
	 * Package-private, so SKU details are added only from within this package.
	 */
	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}
}
