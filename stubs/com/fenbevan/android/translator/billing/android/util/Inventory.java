// Stand-in for the Play in-app billing helper's inventory (Inventory of the billing helper
// classes), which are not part of the sources: the purchases that a query found, by SKU.
package com.fenbevan.android.translator.billing.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Map<String, Purchase> purchases)
	{
		this.purchases.putAll(purchases);
	}

	public boolean hasPurchase(String sku)
	{
		return purchases.containsKey(sku);
	}

	/**
	 * @return the purchase of sku, or null if it was not bought
	 */
	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
