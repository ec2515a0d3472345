/*
 * Runs off the UI thread to ask Fortumo for the status of each non-consumable product. Products
 * with status 2 are marked as paid, and a PaymentInfo is built for each. Back on the UI thread,
 * the list goes to PaymentListener.onRestored, and then StatusTaskListener.onStatusTaskComplete is
 * signalled.
 */
package com.welberex.biglib.payments.fortumo;

import android.content.Context;
import android.os.AsyncTask;

import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentInfo;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;
import com.fortumo.android.Fortumo;

import java.util.ArrayList;

public class FortumoRestorePurchaseTask extends
		AsyncTask<Void, Void, ArrayList<PaymentInfo>> {

	public interface StatusTaskListener {
		void onStatusTaskComplete();
	}

	private Context mContext;
	/**
	 * The ProductInfo objects in this list get setIsPaid called on them from the background
	 * thread.
	 */
	private ArrayList<ProductInfo> mProducts;
	private StatusTaskListener mListener;
	private PaymentListener mPaymentListener;

	public FortumoRestorePurchaseTask(Context context,
			ArrayList<ProductInfo> products, StatusTaskListener listener, PaymentListener paymentListener) {
		mContext = context;
		mProducts = products;
		mListener = listener;
		mPaymentListener = paymentListener; 
	}

	@Override
	protected ArrayList<PaymentInfo> doInBackground(Void... params) {
		ArrayList<PaymentInfo> paymentsArray = new ArrayList<PaymentInfo>();

		// A null product list yields an empty result, and both listeners are still notified.
		if (mProducts != null) {
			for (ProductInfo product : mProducts) {
				// Consumable products are never queried.
				if(!product.isConsumable()){
					if (Fortumo.getNonConsumablePaymentStatus(mContext, product.getName()) == 2) {
						// A product whose status is anything other than 2 keeps its existing paid
						// flag, which is not reset to false.
						product.setIsPaid(true);
		
						// Only the billing and product name are filled, so the sku and date stay
						// unset.
						PaymentInfo paymentInfo = new PaymentInfo();
						paymentInfo.setBilling(PaymentFacade.BILLING_FORTUMO);
						paymentInfo.setProductName(product.getName());
		
						paymentsArray.add(paymentInfo);
					}
				}
			}
		}
		return paymentsArray;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(ArrayList<PaymentInfo> paymentsArray) {
		super.onPostExecute(paymentsArray);
		
		// The order matters: restored purchases reach the PaymentListener before the init-finished
		// signal.
		if(mPaymentListener!=null){
			mPaymentListener.onRestored(paymentsArray);
		}
		if (mListener != null) {
			mListener.onStatusTaskComplete();
		}
	}
}
