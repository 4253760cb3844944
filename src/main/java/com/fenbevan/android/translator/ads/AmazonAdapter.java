/*
 * Bridges Amazon banner ads into AdMob's custom-event banner mediation. When mediation calls
 * requestBannerAd, the class stores the mediation listener and sets the Amazon flags and app key.
 * It then creates an AdLayout sized to the screen, creating it only once, and loads it with
 * geolocation targeting. The class is also the Amazon listener, so each Amazon callback is
 * forwarded to the stored mediation listener. A loaded ad hands over the AdLayout, a failure
 * reports no ad, an expand reports a click and a presented screen, and a dismiss or collapse
 * reports dismissal.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AmazonAdapter implements CustomEventBanner, AdListener {

	private CustomEventBannerListener bannerListener;
	/**
	 * Created on the first request and reused afterwards, so later requests reload the same layout
	 * with the same listener.
	 */
	private AdLayout nextAdView;
	private Activity _activity;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object extra) 
	{
		bannerListener = listener;
		_activity = activity;
		
		// disable logging
        AdRegistration.enableLogging(false);
        // disable testing
        AdRegistration.enableTesting(false);        
		// The key is set after the SDK flags and before loadAd creates and loads the layout.
		AdRegistration.setAppKey(getAmazonId());
		loadAd();
	}
	
	public static String getAmazonId() 
	{
		return "YOUR_AMAZON_APP_KEY";
	}

	private void loadAd() 
	{
		if (nextAdView == null) 
		{
			nextAdView = new AdLayout(_activity, getAdSize(_activity));
			nextAdView.setListener(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
			nextAdView.setLayoutParams(params);
		}
		AdTargetingOptions ato = new AdTargetingOptions();
		ato.enableGeoLocation(true);
		nextAdView.loadAd(ato);
	}

	@Override
	public void destroy() {
		bannerListener.onLeaveApplication();
	}

	@Override
	public void onAdLoaded(Ad view, AdProperties properties) {
		bannerListener.onReceivedAd(nextAdView);
	}

	@Override
	public void onAdFailedToLoad(Ad view, AdError adError){
		bannerListener.onFailedToReceiveAd();
	}
	
	@Override
	public void onAdDismissed(Ad arg0) {
		bannerListener.onDismissScreen();
	}

	@Override
	public void onAdCollapsed(Ad arg0) {
		bannerListener.onDismissScreen();
	}

	@Override
	public void onAdExpanded(Ad arg0) {
		bannerListener.onClick();
		bannerListener.onPresentScreen();
	}
	/**
	 * Maps the screen size bucket to a fixed Amazon size: small gets 300x50, normal 320x50, large
	 * 728x90 and extra-large 1024x50. Any other bucket gets 320x50.
	 */
	static com.amazon.device.ads.AdSize getAdSize(Activity activity) 
	{
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) 
            return com.amazon.device.ads.AdSize.SIZE_300x50;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
            return com.amazon.device.ads.AdSize.SIZE_728x90;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return com.amazon.device.ads.AdSize.SIZE_1024x50;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            return com.amazon.device.ads.AdSize.SIZE_320x50;
        return com.amazon.device.ads.AdSize.SIZE_320x50;
	}	
}
