// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.InterstitialAd).
// There is no Amazon ad server: every load is answered once, on the main thread, with a "no fill"
// failure, so there is never an ad to show. The app then falls back to AdMob.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
	private AdListener listener;

	/**
	 * The context is not kept in this stub.
	 */
	public InterstitialAd(Context context)
	{
	}

	public void setListener(AdListener listener)
	{
		this.listener = listener;
	}

	/**
	 * @return true: the request is taken, and its failure is reported to the listener later.
	 */
	public boolean loadAd(AdTargetingOptions options)
	{
		return AdError.reportNoFill(listener, this);
	}

	/**
	 * @return false: no ad was ever loaded, so none is shown.
	 */
	public boolean showAd()
	{
		return false;
	}
}
