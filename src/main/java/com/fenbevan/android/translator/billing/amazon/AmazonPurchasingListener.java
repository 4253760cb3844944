/*
 * Runs the availability check as a chain of store calls, each started from the previous answer:
 * product data, then user data, then one or more pages of purchase updates. Every failing step
 * reports at once through the manager, so no failed step leaves the request without a report.
 * Purchase answers come in apart from the chain.
 */
package com.fenbevan.android.translator.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Takes the Amazon store's answers in turn: the product data (is the pro version on sale), then
 * the user (is someone signed in to buy it), then the user's purchases (does the user own it
 * already), and hands the outcome to the AmazonIAPManager. A purchase answer is handled on its
 * own.
 */
public class AmazonPurchasingListener implements PurchasingListener
{

	private final AmazonIAPManager amazonIapManager;

	public AmazonPurchasingListener(final AmazonIAPManager amazonIapManager)
	{
		this.amazonIapManager = amazonIapManager;
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response)
	{
		final String sku = AmazonSku.PRO_VERSION.getSku();
		// The SKU counts as on sale only when it is in the product data and absent from the
		// unavailable list.
		if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL
				&& response.getProductData().containsKey(sku) && !response.getUnavailableSkus().contains(sku)) {
			amazonIapManager.setProductAvailable(true);
			// The next answer arrives in onUserDataResponse.
			PurchasingService.getUserData();
		} else {
			amazonIapManager.setProductAvailable(false);
			amazonIapManager.reportProAvailability();
		}
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response)
	{
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
			// true: the whole purchase history, not only what changed since the last request
			PurchasingService.getPurchaseUpdates(true);
		} else {
			// Nobody to sell to.
			amazonIapManager.setProductAvailable(false);
			amazonIapManager.reportProAvailability();
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
	{
		// If the history cannot be read, the user is taken not to own the pro version; a purchase
		// of it is then answered with ALREADY_PURCHASED if the user does.
		if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			for (final Receipt receipt : response.getReceipts()) {
				// Each page's receipts add to the manager's owned flag, which is not reset within
				// a request.
				amazonIapManager.handleOwnedReceipt(receipt);
			}
			if (response.hasMore()) {
				// false asks for the next page; the report waits until the last page has been
				// read.
				PurchasingService.getPurchaseUpdates(false);
				return;
			}
		}
		// Reached on the last page and on a failed read, so an unreadable history still ends the
		// request.
		amazonIapManager.reportProAvailability();
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response)
	{
		// A failed, cancelled or refused purchase leaves the free version as it is.
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			amazonIapManager.handlePurchase(response.getReceipt());
		} else if (response.getRequestStatus() == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
			// The store's refusal is turned into an owned report, even outside an active request.
			amazonIapManager.handleAlreadyPurchased();
		}
	}
}
