// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdListener), which is not
// served: the callbacks of an AdMob banner or interstitial, empty for subclasses to override.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}
}
