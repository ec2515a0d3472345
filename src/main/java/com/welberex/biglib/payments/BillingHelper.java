package com.welberex.biglib.payments;

import android.app.Activity;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////
//This class is the base of all payment helper multiprovider classes.
///////////////////////////////////////////////////////////////////////////////
public abstract class BillingHelper {

	/**
	 * Consume a completed product purchase
	 * @param sender purchased product
	 */
	protected abstract void consumePurchase(ProductInfo sender);
	
	/**
	 * Don't call it in your code directly!
	 * @param activity
	 */
	protected abstract void internalDestroy(Activity activity);

	/**
	 * Return information about products purchase
	 * @param product
	 */
	protected abstract PaymentInfo getPaymentInfo(ProductInfo product);
 	
	/**
	 * Make Payment for product
	 * @param sender product to buy
	 */
	protected abstract void makePayment(ProductInfo sender);

	/**
	 * Restore all purchases from billing service
	 */
	protected abstract void restorePurchases();
	
	/**
	 * Manual disable debug logging
	 */
	public abstract void disableDebugLogging();

	/**
	 * Manual enabling debug logging
	 */
	public abstract void enableDebugLogging();

	
	private ArrayList<ProductInfo> mProducts;

	/**
	 * If no product has that name, the abstract overload receives null.
	 */
	protected PaymentInfo getPaymentInfo(String productName) {
		ProductInfo product = getProductInfo(productName);
		return getPaymentInfo(product);
	}

	protected void makePayment(String productName) {
		ProductInfo product = getProductInfo(productName);
		makePayment(product);
	}

	protected ArrayList<ProductInfo> getProducts() {
		return mProducts;
	}

	protected void setProducts(ArrayList<ProductInfo> products) {
		this.mProducts = products;
	}

	protected PaymentListener getListener() {
		return mListener;
	}

	protected void setListener(PaymentListener listener) {
		this.mListener = listener;
	}


	private PaymentListener mListener;

	/**
	 * Scans for an exact, case-sensitive name; the first match wins and no match gives null.
	 * Products must be set, or this throws.
	 */
	protected ProductInfo getProductInfo(String productName) {
		ProductInfo product = null;
		for(ProductInfo info : mProducts){
			if(info.getName().equals(productName)){
				product = info;
				break;
			}
		}
		return product;
	}

	private Activity mActivity;

	protected Activity getActivity() {
		return mActivity;
	}

	/**
	 * The package name follows the activity: a null activity sets it to "".
	 */
	protected void setActivity(Activity activity) {
		this.mActivity = activity;
		if (activity != null)
			mPackage = mActivity.getPackageName();
		else
			mPackage = "";
	}

	/**
	 * Fields are cleared before internalDestroy, so subclasses get null from getActivity,
	 * getListener and getProducts there. The activity arrives as the argument instead.
	 */
	protected void destroy(Activity activity) 
	{
		setActivity(null);
		setListener(null);
		setProducts(null);
		internalDestroy(activity);
	}
	
	private String mPackage;

	public String getPackage() {
		return mPackage;
	}

	public void consumePurchase(String productName)
	{
		ProductInfo product = getProductInfo(productName);
		consumePurchase(product);
	}

	public void setPackage(String mPackage) {
		this.mPackage = mPackage;
	}

	/**
	 * The first product whose SKU equals sku, else null. Products must be set.
	 */
	public ProductInfo getProductBySku(String sku) {
		ProductInfo product = null;
		for (ProductInfo info : getProducts()) {
			if (info.getSku().equals(sku)) {
				product = info;
				break;
			}
		}
		return product;
	}
}
