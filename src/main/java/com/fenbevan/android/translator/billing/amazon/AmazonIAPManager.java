/*
 * Tracks one upgrade request against the Amazon store. activate resets the state, and the
 * listener's answers set whether the pro version is on sale and whether the user already owns it.
 * reportProAvailability then passes both flags to AmazonIapImpl just once. Purchases are handled
 * apart from that state.
 */
package com.fenbevan.android.translator.billing.amazon;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.fenbevan.android.translator.util.TranslatorPreferences;

/**
 * Keeps what the Amazon store has answered so far about the pro version during one upgrade
 * request, and hands the outcome to AmazonIapImpl. AmazonPurchasingListener feeds it the answers.
 */
public class AmazonIAPManager
{

	private final AmazonIapImpl amazonIapImpl;

	/**
	 * Set by activate and cleared by the first report, so later answers to the same request report
	 * nothing.
	 */
	private boolean active = false;

	private boolean productAvailable = false;

	/**
	 * Only ever set to true after activate, so one owned receipt on any page of the history is
	 * enough.
	 */
	private boolean userAlreadyPurchased = false;

	public AmazonIAPManager(final AmazonIapImpl amazonIapImpl)
	{
		this.amazonIapImpl = amazonIapImpl;
	}

	/**
	 * Starts a new upgrade request: earlier answers are forgotten, and the outcome will be reported
	 * once.
	 */
	public void activate()
	{
		active = true;
		productAvailable = false;
		userAlreadyPurchased = false;
	}

	void setProductAvailable(final boolean productAvailable)
	{
		this.productAvailable = productAvailable;
	}

	/**
	 * A receipt from the user's purchase history: a pro version receipt that is not cancelled means
	 * the user owns it.
	 */
	void handleOwnedReceipt(final Receipt receipt)
	{
		if (isProVersion(receipt) && !receipt.isCanceled()) {
			userAlreadyPurchased = true;
		}
	}

	/**
	 * Tells AmazonIapImpl, once per activate(), whether the pro version can be bought and whether
	 * the user already has it; AmazonIapImpl then records it or starts the purchase.
	 */
	void reportProAvailability()
	{
		if (active) {
			active = false;
			amazonIapImpl.setProAvailbility(productAvailable, userAlreadyPurchased);
		}
	}

	/**
	 * A completed purchase: the pro version is recorded, the store told it is delivered, and the
	 * user told to restart.
	 */
	void handlePurchase(final Receipt receipt)
	{
		if (isProVersion(receipt)) {
			TranslatorPreferences.setPurchased();
			// The purchase is recorded locally before the store is told it was delivered.
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			amazonIapImpl.showMessage("Upgrade successful. Please restart the app for all pro features to take effect.");
		}
	}

	/**
	 * The store refused a purchase because the user owns the pro version already.
	 */
	void handleAlreadyPurchased()
	{
		// Reported whether or not a request is active, and without touching the flags.
		amazonIapImpl.setProAvailbility(true, true);
	}

	/**
	 * Any marketplace: the store only sells and reports what is available to the user.
	 */
	private static boolean isProVersion(final Receipt receipt)
	{
		return AmazonSku.fromSku(receipt.getSku(), null) == AmazonSku.PRO_VERSION;
	}
}
