/*
 * Holds the active billing provider and its keys: the Fortumo app secret and service id, or the
 * Google Play public key.
 */
package com.welberex.biglib.payments;

class Billing{
	private BillingProvider billingProvider;
	private String mAppSecret;
	private String mServiceId;
	private String mPublicKey;
	
	public BillingProvider getBillingProvider() {
		return billingProvider;
	}

	public void setBillingProvider(BillingProvider billing) {
		this.billingProvider = billing;
	}

	public String getAppSecret() {
		return mAppSecret;
	}

	public void setAppSecret(String appSecret) {
		this.mAppSecret = appSecret;
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		this.mServiceId = serviceId;
	}
	
	public String getPublicKey() {
		return mPublicKey;
	}

	public void setPublicKey(String publicKey) {
		this.mPublicKey = publicKey;
	}
	
	enum BillingProvider {
		AMAZON, GOOGLE_PLAY, FORTUMO;
		
		@Override
		public String toString() {
			// The lower-case name is the form billing_conf.xml uses, so GOOGLE_PLAY gives
			// "google_play".
			return name().toLowerCase();
		}
		
		/**
		 * Reverses toString; an unknown name throws IllegalArgumentException and null throws
		 * NullPointerException.
		 */
		public static BillingProvider fromString(String type) {
			return valueOf(type.toUpperCase());
		}
	}

}
