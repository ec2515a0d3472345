package com.amazon.inapp.purchasing;

/** Stand-in for an Amazon IAP item (billing). */
public class Item {
	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String sku;
	private final String price;
	private final ItemType type;
	private final String title;

	public Item(String sku, String price, ItemType type, String title) {
		this.sku = sku;
		this.price = price;
		this.type = type;
		this.title = title;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public ItemType getItemType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
