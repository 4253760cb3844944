// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.InterstitialAd).
// There is no Amazon ad server: every load is answered once, on the main thread, with a "no fill"
// failure, so there is never an ad to show. The app then falls back to AdMob.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
	private AdListener listener;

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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				if (listener != null) {
					listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad available"));
				}
			}
		});
		return true;
	}

	/**
	 * @return false: no ad was ever loaded, so none is shown.
	 */
	public boolean showAd()
	{
		return false;
	}
}
