// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView), an AdMob banner view.
// There is no ad server: every load is answered once, on the main thread, as loaded, and the view
// stays an empty placeholder in the layout. It never reports a failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdListener listener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest adRequest)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public void destroy()
	{
		listener = null;
	}
}
