package com.amazon.inapp.purchasing;

/** Stand-in for an Amazon IAP item (billing). */
public class Item {
	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String price;
	private final ItemType type;

	public Item(String price, ItemType type) {
		this.price = price;
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public ItemType getItemType() {
		return type;
	}
}
