// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdLayout), a banner ad view.
// There is no Amazon ad server: every load is answered once, on the main thread, with a "no fill"
// failure, as the real view answers when no ad is available. The app then falls back to AdMob.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad
{
	private AdListener listener;

	/**
	 * The size is ignored in this stub, where the SDK's view uses it.
	 */
	public AdLayout(Context context, AdSize adSize)
	{
		super(context);
	}

	/**
	 * The timeout is ignored here, since every load fails at once.
	 */
	public void setTimeout(int timeoutMillis)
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
	 * Drops the listener: later loads report to nobody.
	 */
	public void destroy()
	{
		listener = null;
	}
}
