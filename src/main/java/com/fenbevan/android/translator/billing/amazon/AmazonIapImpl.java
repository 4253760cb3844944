/*
 * Starts Amazon in-app purchasing for the pro SKU and reacts to its availability. setupIAPOnCreate
 * stores the activity, activates a new AmazonIAPManager, registers a purchasing listener, then
 * requests product data for every AmazonSku; setProAvailbility marks the purchase or starts
 * buying.
 */
package com.fenbevan.android.translator.billing.amazon;

import android.app.Activity;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.fenbevan.android.translator.util.TranslatorPreferences;

import java.util.HashSet;
import java.util.Set;

public class AmazonIapImpl
{

	private static final String TAG = "AmazonIAP";

	private Activity _activity;

	private AmazonIAPManager amazonIapManager;

	public void setupIAPOnCreate(final Activity activity)
	{
		_activity = activity;
		amazonIapManager = new AmazonIAPManager(this);
		amazonIapManager.activate();
		final AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(amazonIapManager);
		PurchasingService.registerListener(activity.getApplicationContext(), purchasingListener);
		// The listener is registered first so the product-data response has somewhere to go.
		onStart();
	}

	protected void onStart()
	{
		// getProductData allows you to pass a set of productSkus that
		// the application needs to function.
		final Set<String> productSkus = new HashSet<String>();
		for (final AmazonSku mySku : AmazonSku.values()) {
			productSkus.add(mySku.getSku());
		}
		PurchasingService.getProductData(productSkus);
	}

	/**
	 * Relies on _activity, so it only works after setupIAPOnCreate.
	 */
	public void showMessage(final String message)
	{
		Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();
	}

	public void setProAvailbility(final boolean productAvailable, final boolean userAlreadyPurchased)
	{
		if (productAvailable) {
			// An owned product only sets the purchased preference and asks for a restart; an
			// unavailable product does nothing.
			if (userAlreadyPurchased) {
				TranslatorPreferences.setPurchased();
				showMessage("Please restart the app to take effect");
			} else
				PurchasingService.purchase(AmazonSku.PRO_VERSION.getSku());
		}
	}
}
