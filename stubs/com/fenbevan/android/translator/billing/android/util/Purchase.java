// Stand-in for the Play in-app billing helper's purchase (Purchase of the billing helper classes),
// which are not part of the sources: one bought item.
package com.fenbevan.android.translator.billing.android.util;

public class Purchase
{
	private final String sku;
	private final String developerPayload;

	public Purchase(String sku, String developerPayload)
	{
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}
}
