// Stand-in for the Flurry ads SDK callback interface (com.flurry.android.FlurryAdListener),
// with the callbacks the app's adapter implements.
package com.flurry.android;

public interface FlurryAdListener
{
	void onAdOpened(String adSpace);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);

	void onRenderFailed(String adSpace);

	void onRendered(String adSpace);

	void onVideoCompleted(String adSpace);

	boolean shouldDisplayAd(String adSpace, FlurryAdType type);

	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	void onAdClicked(String adSpace);
}
