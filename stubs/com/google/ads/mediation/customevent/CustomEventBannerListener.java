// Stand-in for the older Google AdMob SDK
// (com.google.ads.mediation.customevent.CustomEventBannerListener): how a custom banner event
// reports back to mediation.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener
{
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
