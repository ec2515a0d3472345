package com.amazon.inapp.purchasing;

/** Stand-in for an Amazon IAP receipt (billing). */
public class Receipt {
	private final String sku;
	private final Item.ItemType type;
	private final SubscriptionPeriod period;

	public Receipt(String sku, Item.ItemType type, SubscriptionPeriod period) {
		this.sku = sku;
		this.type = type;
		this.period = period;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return type;
	}

	public SubscriptionPeriod getSubscriptionPeriod() {
		return period;
	}
}
