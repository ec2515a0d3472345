/*
 * Result of parsing billing_conf.xml: the product list plus one Billing object, which every
 * provider, secret, service id and key getter here delegates to.
 */
package com.welberex.biglib.payments;

import java.util.ArrayList;

public class BillingConfig {
	private ArrayList<ProductInfo> products;
	private Billing mBilling = new Billing();

	public ArrayList<ProductInfo> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<ProductInfo> products) {
		this.products = products;
	}

	public Billing.BillingProvider getBillingProvider() {
		return getBilling().getBillingProvider();
	}

	public void setBillingProvider(Billing.BillingProvider billing) {
		getBilling().setBillingProvider(billing);
	}

	public String getAppSecret() {
		return getBilling().getAppSecret();
	}

	public String getServiceId() {
		return getBilling().getServiceId();
	}
	
	public Billing getBilling() {
		return mBilling;
	}

	/**
	 * Replacing the Billing object changes what each delegating getter returns from then on.
	 */
	public void setBilling(Billing billing) {
		this.mBilling = billing;
	}

	public String getPublicKey() {
		return getBilling().getPublicKey();
	}
}
