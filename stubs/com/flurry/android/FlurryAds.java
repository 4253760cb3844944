// Stand-in for the Flurry ads SDK (com.flurry.android.FlurryAds), which is not served.
// No ad is ever fetched or displayed, and the listener is never called back.
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public final class FlurryAds
{
	private FlurryAds()
	{
	}

	public static void setAdListener(FlurryAdListener listener)
	{
		// No ad ever arrives, so there is nothing to report to the listener.
	}

	public static void fetchAd(Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize size)
	{
	}

	public static void displayAd(Context context, String adSpace, ViewGroup viewGroup)
	{
	}
}
