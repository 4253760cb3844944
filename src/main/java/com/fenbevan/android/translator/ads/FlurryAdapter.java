/*
 * Bridges Flurry banner ads into AdMob's custom-event banner mediation. requestBannerAd stores the
 * mediation listener and registers this object as Flurry's ad listener. It then finds the
 * adview_top container and fetches and displays an ad for a fixed ad space name. Flurry callbacks
 * are forwarded to mediation. A received ad is displayed and reported with the container view, and
 * a failure to receive or render reports no ad. Opening reports a click and a presented screen,
 * closing reports dismissal, and an app exit reports leaving the application. destroy clears the
 * Flurry listener.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.fenbevan.android.translator.R;

public class FlurryAdapter implements CustomEventBanner, FlurryAdListener
{
    private ViewGroup mBanner;
    private Activity activity;
    private CustomEventBannerListener bannerListener;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity p_activity,
			String label, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object extra) 
	{
		this.bannerListener = listener;
		// The listener is set through a static call, so the latest adapter to request replaces any
		// earlier one, and destroy clears it.
		FlurryAds.setAdListener(this);
		this.activity = p_activity;
		// The activity's layout must contain adview_top. The same container is reported to
		// mediation when an ad arrives.
		mBanner = (ViewGroup)activity.findViewById(R.id.adview_top);             
		FlurryAds.fetchAd(this.activity.getApplicationContext(), "translator spanish", mBanner, getAdSize(this.activity));
		// Display is tried right after the fetch, and again in spaceDidReceiveAd once Flurry
		// reports that the ad has arrived.
		FlurryAds.displayAd(this.activity, "translator spanish", mBanner);
	}

	@Override
	public void destroy() {			
		FlurryAds.setAdListener(null);
	}
    // Callback to notify that an ad has been opened
	@Override
	public void onAdOpened(String adSpace) {
		bannerListener.onClick();
		bannerListener.onPresentScreen();
	}
	// Callback to notify that an ad has been closed
	@Override
	public void onAdClosed(String adSpace){
		bannerListener.onDismissScreen();
	}

	@Override
	public void onApplicationExit(String arg0) {
		bannerListener.onLeaveApplication();
		
	}

	@Override
	public void onRenderFailed(String arg0) {
		bannerListener.onFailedToReceiveAd();
		
	}
	// Callback to decide if ad should be displayed
	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type){
		// Accepts every ad space and ad type.
		return true;
	}  
	// The ad space has received an ad
	public void spaceDidReceiveAd(String adSpace) {
		FlurryAds.displayAd(activity, adSpace, mBanner);                                                                             bannerListener.onReceivedAd(mBanner);
	}                                                                    
	// The user has clicked on the ad
	public void onAdClicked(String adSpace) {
		bannerListener.onClick();
	}
	// The spot doesn't have an ad to show
	public void spaceDidFailToReceiveAd(String adSpace) {
		bannerListener.onFailedToReceiveAd();
	}                                                                          

	@Override
	public void onVideoCompleted(String arg0) {			
	}

	@Override
	public void onRendered(String arg0) {			
	}
    /**
     * Returns a top banner whatever the activity.
     */
    static FlurryAdSize getAdSize(Activity activity) {
        return FlurryAdSize.BANNER_TOP;
    }
}
