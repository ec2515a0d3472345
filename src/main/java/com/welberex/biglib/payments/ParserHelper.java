/*
 * Reads the raw resource billing_conf.xml into a BillingConfig in one forward pass of an XML pull
 * parser. parseConfig walks start tags in document order and hands each known tag to a reader.
 * billing_conf picks the active provider, billing fills that provider's keys, product starts a new
 * ProductInfo, and product_conf adds the active provider's settings to the latest product. Later
 * readers rely on state set by earlier tags, so the file must name the provider before any billing
 * and open products before any product. Any parse problem ends in a RuntimeException.
 */
package com.welberex.biglib.payments;

import android.content.Context;
import android.content.res.Resources.NotFoundException;

import com.welberex.biglib.R;
import com.welberex.biglib.payments.Billing.BillingProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

///////////////////////////////////////////////////////////////////////////////
//Parser for billing_conf.xml
///////////////////////////////////////////////////////////////////////////////
class ParserHelper {
	private static final String TAG_BILLING_CONF = "billing_conf";
	private static final String ATTR_ACTIVE_BILLING = "active_billing";

	private static final String TAG_BILLINGS = "billings";
	private static final String TAG_BILLING = "billing";
	
	private static final String ATTR_NAME = "name";
	private static final String ATTR_APP_SECRET = "app-secret";
	private static final String ATTR_SERVICE_ID = "serviceId";
	private static final String ATTR_PUBLIC_KEY = "public_key";
	
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PRODUCT = "product";
	
	private static final String TAG_PRODUCT_CONF = "product_conf";
	
	private static final String ATTR_BILLING_NAME = "billing_name";

	private static final String ATTR_SKU = "sku";
	private static final String ATTR_CREDIT_MULTIPLIER = "credit_multiplier";
	private static final String ATTR_ICON = "icon";
	private static final String ATTR_CONSUMABLE = "consumable";
	private static final String ATTR_DISPLAY_NAME = "display_name";
	
	private static final String ATTR_PAYLOADS = "payloads";

	/**
	 * Parse billing_conf.xml
	 * @param context - current application context
	 * @return Parsed data
	 */
	static BillingConfig parseConfig(Context context){
		BillingConfig billingConf = new BillingConfig();
		ArrayList<ProductInfo> products = null;
		ProductInfo currentProduct = null;
		
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
		    factory.setNamespaceAware(true);
		    
	        InputStream is = context.getResources().openRawResource(R.raw.billing_conf);
			xpp.setInput(is, "UTF-8");
			int eventType = xpp.getEventType();
			
			// Each pass advances one event; only START_TAG events are acted on.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					if(name.equals(TAG_BILLING_CONF))
						billingConf.setBillingProvider(readBillingConf(xpp));

					if(name.equals(TAG_BILLINGS))
						;

					// Needs billing_conf before it, because readBilling compares against the
					// provider already stored in the Billing object.
					if(name.equals(TAG_BILLING))
						readBilling(xpp, billingConf.getBilling());

					if(name.equals(TAG_PRODUCTS))
						products = new ArrayList<ProductInfo>();

					// A product tag before the products tag finds products still null; each
					// product becomes currentProduct for the product_conf tags after it.
					if(name.equals(TAG_PRODUCT))
						products.add(currentProduct = readProduct(xpp));

					// Settings go to the most recently read product, so a product_conf must come
					// after its product.
					if(name.equals(TAG_PRODUCT_CONF))
						readProductInfo(xpp,currentProduct, billingConf.getBillingProvider());
				}
				xpp.next();
				eventType = xpp.getEventType();
			}
			// If the file has no products tag, the product list stays null.
			billingConf.setProducts(products);
		}
		catch(XmlPullParserException e){
			// Parser and I/O failures are rethrown unchecked, so callers never receive a
			// half-filled config.
			throw new RuntimeException("Parse error, check billing_conf.xml" ,e);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}	
		catch(NotFoundException e)
		{
			throw new RuntimeException("/raw/billing.conf not found");
		}
		return billingConf;
	}
	/**
	 * Parse first block
	 * @param xpp parser
	 * @return Active provider
	 */
	private static BillingProvider readBillingConf(XmlPullParser xpp) {
		// Only active_billing is read; "fortumo" gives FORTUMO, while a value that names no
		// provider throws from fromString.
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			if (xpp.getAttributeName(i).equals(ATTR_ACTIVE_BILLING)) {
				return BillingProvider.fromString(xpp.getAttributeValue(i));
			}
		}
		throw new RuntimeException("billing_conf.xml: Not define active_billing in billing_conf.");
	}

	/**
	 * Parse second block
	 * @param xpp parser
	 * @param billing data save here
	 */
	private static void readBilling(XmlPullParser xpp, Billing billing) {
		// provider becomes true only when this block's name equals the active provider's
		// lower-case name, so blocks for other providers are ignored.
		boolean provider = false;
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			if (xpp.getAttributeName(i).equals(ATTR_NAME)) {
				provider = xpp.getAttributeValue(i).equals((billing.getBillingProvider().toString()));
				break;
			}
		}
		if(provider) {
			
			// Fortumo takes app-secret and serviceId and Google Play takes public_key; a matching
			// Amazon block stores nothing.
			if(billing.getBillingProvider() == BillingProvider.FORTUMO)
			{
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					String name = xpp.getAttributeName(i);
					if (name.equals(ATTR_APP_SECRET)) {
						billing.setAppSecret(xpp.getAttributeValue(i));
					}
					if (name.equals(ATTR_SERVICE_ID)) {
						billing.setServiceId(xpp.getAttributeValue(i));
					}
				}
			}
			
			if(billing.getBillingProvider() == BillingProvider.GOOGLE_PLAY)
			{
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					String name = xpp.getAttributeName(i);
					if (name.equals(ATTR_PUBLIC_KEY)) {
						billing.setPublicKey(xpp.getAttributeValue(i));
					}
				}
			}
			
		}
	}

	/**
	 * Parse third block
	 * @param xpp parser
	 * @return new ProductInfo
	 */
	private static ProductInfo readProduct(XmlPullParser xpp) {
		ProductInfo product = new ProductInfo();
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			// Only the name attribute is read; sku and the other settings come from the
			// product_conf tags after it.
			if (xpp.getAttributeName(i).equals(ATTR_NAME)) {
				product.setName(xpp.getAttributeValue(i));
			}
		}
		return product;
	}

	/**
	 * Parse fourth block
	 * @param xpp parser
	 * @param productInfo data save here
	 * @param currentProvider current billing provider from first block
	 */
	private static void readProductInfo(XmlPullParser xpp, ProductInfo productInfo, BillingProvider currentProvider) {
		//check that currentProvider equals defined in billingName in this section
		String billingName = null;
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
				if (xpp.getAttributeName(i).equals(ATTR_BILLING_NAME)) {
					billingName = xpp.getAttributeValue(i);
				}
		}
		if(billingName != null) {
			// A product_conf for another provider is skipped silently; one with no billing_name
			// throws below.
			if(currentProvider.toString().equals(billingName)) {
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					// sku is taken for every provider; the remaining attributes are read only for
					// the provider that uses them.
					if (xpp.getAttributeName(i).equals(ATTR_SKU)) {
						 productInfo.setSku(xpp.getAttributeValue(i));
					}
					
					if(currentProvider == BillingProvider.FORTUMO) {
						if (xpp.getAttributeName(i).equals(ATTR_CREDIT_MULTIPLIER)) {
							try{
								// Parsed as a double, so "1.5" gives 1.5; text such as "abc"
								// throws with the product name in the message.
								productInfo.setCreditMultiplier(Double.parseDouble(xpp.getAttributeValue(i)));
							}
							catch(NumberFormatException e){
								throw new RuntimeException("billing_conf.xml: cannot parse " + ATTR_CREDIT_MULTIPLIER + " for product " + productInfo.getName() ,e);
							}
						}
						if (xpp.getAttributeName(i).equals(ATTR_ICON)) {
							try{
								// icon must be a decimal int; anything else throws the same way.
								productInfo.setIcon(Integer.parseInt(xpp.getAttributeValue(i)));
							}
							catch(NumberFormatException e){
								throw new RuntimeException("billing_conf.xml: cannot parse " + ATTR_ICON + " for product " + productInfo.getName() ,e);
							}
						}
						if(xpp.getAttributeName(i).equals(ATTR_CONSUMABLE)) {
							// parseBoolean yields true only for "true" in any letter case; any
							// other value, "yes" included, yields false.
							productInfo.setConsumable(Boolean.parseBoolean(xpp.getAttributeValue(i)));
						}
						if(xpp.getAttributeName(i).equals(ATTR_DISPLAY_NAME)) {
							productInfo.setDisplayName(xpp.getAttributeValue(i));
						}
					}
					if(currentProvider == BillingProvider.GOOGLE_PLAY && xpp.getAttributeName(i).equals(ATTR_PAYLOADS))
						productInfo.setPayloads(xpp.getAttributeValue(i));
				}
			}
		}
		else {
			throw new RuntimeException(String.format("billing.conf.xml: In product %s, product_conf - not define billing_name",productInfo.getName()));
		}
	}


}
