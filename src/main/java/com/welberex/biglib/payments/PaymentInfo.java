/*
 * Serializable record of one product's billing data: names, provider, type, price strings, numeric
 * price and currency, order id, and raw Play purchase data with its signature. Instances go to
 * PaymentListener callbacks, and in the Fortumo flow they come back as an intent extra.
 */
package com.welberex.biglib.payments;

import java.io.Serializable;

public class PaymentInfo implements Serializable
{
	/**
	 * Fixed so that a PaymentInfo put into an intent extra is read back against the same class
	 * version; changing the value makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -4380706002627586254L;

	// productName is the product name from the billing config
	private String mProductName;
	/**
	 * Provider-side product id, which the Amazon helper copies from ProductInfo alongside the
	 * config name.
	 */
	private String mSku;
	/**
	 * Holds one of the PaymentFacade BILLING_* constants.
	 */
	private String mBilling;
	private long   mDate;
	/**
	 * The Amazon helper stores the SDK item type's string form here.
	 */
	private String mType;
	/**
	 * Display price string from the provider, kept apart from the numeric amount and currency used
	 * for revenue tracking.
	 */
	private String mPrice;

	/**
	 * Read with priceAmount by handlePayResponse to report Fortumo revenue.
	 */
	private String priceCurrencyCode;
	private float priceAmount;

	private String orderId;

	/**
	 * Raw Play purchase payload and its signature, kept as strings.
	 */
	private String gPlayIAPPurchaseData; 
	private String gPlayIAPPurchaseDataSignature;

	public String getProductName()
	{
		return mProductName;
	}

	public void setProductName(String productName)
	{
		mProductName = productName;
	}

	public String getSku()
	{
		return mSku;
	}

	public void setSku(String sku)
	{
		this.mSku = sku;
	}

	public String getBilling()
	{
		return mBilling;
	}

	public void setBilling(String billing)
	{
		mBilling = billing;
	}

	public long getDate()
	{
		return mDate;
	}

	public void setDate(long date)
	{
		this.mDate = date;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public void setPrice(String price)
	{
		mPrice = price;
	}

	public String getPriceCurrencyCode()
	{
		return priceCurrencyCode;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode)
	{
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public float getPriceAmount()
	{
		return priceAmount;
	}

	public void setPriceAmount(float priceAmount)
	{
		this.priceAmount = priceAmount;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	@Override
	public String toString()
	{
		// Lists every field, with the sku labelled productId and the two Play strings included.
		return "{ProductName: " + mProductName + ", " +
				"billing: " + mBilling + ", " +
				"type: " + mType + ", " +
				"productId: " + mSku + ", " +
				"price: " + mPrice + ", " +
				"priceAmount: " + String.valueOf(priceAmount) + ", " +
				"priceCurrencyCode: " + priceCurrencyCode + ", " +
				"orderId: " + orderId + ", " +
				"date: " + String.valueOf(mDate) + ", " +
				"gPlayPurchaseData: " + gPlayIAPPurchaseData + ", " +
				"gPlaySignature: " + gPlayIAPPurchaseDataSignature +

				"}";
	}

	public String getgPlayIAPPurchaseData()
	{
		return gPlayIAPPurchaseData;
	}

	public void setgPlayIAPPurchaseData(String gPlayIAPPurchaseData)
	{
		this.gPlayIAPPurchaseData = gPlayIAPPurchaseData;
	}

	public String getgPlayIAPPurchaseDataSignature()
	{
		return gPlayIAPPurchaseDataSignature;
	}

	public void setgPlayIAPPurchaseDataSignature(
			String gPlayIAPPurchaseDataSignature)
	{
		this.gPlayIAPPurchaseDataSignature = gPlayIAPPurchaseDataSignature;
	}
}
