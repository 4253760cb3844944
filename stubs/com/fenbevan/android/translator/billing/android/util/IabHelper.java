// Stand-in for the Play in-app billing helper (IabHelper of the billing helper classes), which is
// not part of the sources and would talk to Google Play's billing service.
// There is no store here, so it answers "not purchased": setup succeeds, an inventory query finds
// no purchase, and a purchase flow ends at once as cancelled. Only a test's own call to
// recordPurchase puts a purchase in what queries find; consuming it takes it out again.
// Every listener is called before the method returns.
package com.fenbevan.android.translator.billing.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** Purchases recorded by tests, by SKU. */
	private static final Map<String, Purchase> recordedPurchases = new HashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	/**
	 * For tests only: the purchase is found by every later inventory query, until it is consumed.
	 */
	public static void recordPurchase(Purchase purchase)
	{
		recordedPurchases.put(purchase.getSku(), purchase);
	}

	public void enableDebugLogging(boolean enable)
	{
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(recordedPurchases));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData)
	{
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
	}

	/**
	 * @return false: no purchase flow of this helper waits for an activity result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		recordedPurchases.remove(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}
}
