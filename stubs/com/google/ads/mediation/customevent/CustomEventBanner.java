// Stand-in for the older Google AdMob SDK (com.google.ads.mediation.customevent.CustomEventBanner):
// a banner network plugged into AdMob mediation. Nothing in this build runs mediation, so the
// app's implementations are never asked for an ad.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner
{
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);

	void destroy();
}
