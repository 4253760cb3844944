package com.fenbevan.android.translator.billing.amazon;

import com.fenbevan.android.translator.util.Utilities;

public enum AmazonSku
{
	/**
	 * The SKU is computed once, when the enum is first loaded, from Utilities.PACKAGE_NAME at that
	 * moment.
	 */
	PRO_VERSION(getAmazonSku(), "US") ;

	/**
	 * Get a AmazonSku object from the sku and marketplace values
	 *
	 * @param sku
	 *           the SKU for the object
	 * @param marketplace
	 *           the marketplace for the object
	 * @return the associated Sku object, or null if none exists
	 */
	public static AmazonSku fromSku(final String sku, final String marketplace)
	{
		// The SKU match is case-sensitive; the marketplace match is case-insensitive, and a null
		// marketplace matches any.
		return PRO_VERSION.getSku().equals(sku) && (marketplace == null || PRO_VERSION.getAvailableMarketplace().equalsIgnoreCase(marketplace)) ? PRO_VERSION : null;

	}

	/**
	 * Get the SKU string
	 *
	 * @return SKU string
	 */
	public String getSku()
	{
		return this.sku;
	}

	/**
	 * Get the available marketplace string
	 *
	 * @return Marketplace string
	 */
	public String getAvailableMarketplace()
	{
		return this.availableMarkpetplace;
	}

	/** SKU string */
	private final String sku;

	/** Availiable marketplace string */
	private final String availableMarkpetplace;

	/** AmazonSku object constructor */
	private AmazonSku(final String sku, final String availableMarkpetplace)
	{
		this.sku = sku;
		this.availableMarkpetplace = availableMarkpetplace;
	}

	private static String getAmazonSku() {
		// The first matching suffix wins; a name ending in none of them gets "AD-FREE", the same
		// as "enes.a". For example, a name ending "enfr.a" yields "AD-FREE-FR".
		return Utilities.PACKAGE_NAME.endsWith("enes.a") ? "AD-FREE" :
			Utilities.PACKAGE_NAME.endsWith("deen.a") ? "AD-FREE-DE" :
				Utilities.PACKAGE_NAME.endsWith("enfr.a") ? "AD-FREE-FR" :
					Utilities.PACKAGE_NAME.endsWith("enit.a") ? "AD-FREE-IT" :
						Utilities.PACKAGE_NAME.endsWith("enja.a") ? "AD-FREE-JA" :
							Utilities.PACKAGE_NAME.endsWith("enko.a") ? "AD-FREE-KO" :
								Utilities.PACKAGE_NAME.endsWith("enzh.a") ? "AD-FREE-ZH" : 
									Utilities.PACKAGE_NAME.endsWith("enru.a") ? "AD-FREE-RU" : 
										Utilities.PACKAGE_NAME.endsWith("enes.c") ? "AD-FREE-TT" :
											Utilities.PACKAGE_NAME.endsWith("enar.a") ? "AD-FREE-AR" :
												"AD-FREE";
	}
}
