/*
 * Plain holder of one product's settings, set and read through accessor pairs with no checks,
 * copies or derived values; nothing in it ties one field to another.
 */
package com.welberex.biglib.payments;

/**
 * One product of billing_conf.xml, with the active provider's settings for it.
 */
public class ProductInfo {
	private String name;
	private String sku;
	private String displayName;
	private int icon;
	private double creditMultiplier;
	private boolean consumable;
	private boolean paid;
	/**
	 * Starts as an empty string, not null, so getPayloads gives "" for a product whose payloads
	 * were never set; every other field starts at its Java default.
	 */
	private String payloads = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public double getCreditMultiplier() {
		return creditMultiplier;
	}

	public void setCreditMultiplier(double creditMultiplier) {
		this.creditMultiplier = creditMultiplier;
	}

	public boolean isConsumable() {
		return consumable;
	}

	public void setConsumable(boolean consumable) {
		this.consumable = consumable;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setIsPaid(boolean paid) {
		this.paid = paid;
	}

	public String getPayloads() {
		return payloads;
	}

	public void setPayloads(String payloads) {
		this.payloads = payloads;
	}
}
