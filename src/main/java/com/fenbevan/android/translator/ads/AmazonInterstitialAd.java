/*
 * Loads and shows an Amazon interstitial, falling back to AdHandler.showAdmobInterstitial whenever
 * Amazon can't load or show it. create replaces the static ad, attaches a listener, sets the app
 * key and starts a load. The listener shows the ad once it has loaded, or falls back to AdMob on
 * failure. create returns true once the load call has returned, and false if setting the key or
 * loading threw IllegalArgumentException.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

public class AmazonInterstitialAd 
{
	private static final String LOG_TAG = "GF-Amazon-Interstitial";
	/**
	 * Shared by create and showAd. Each create call replaces it, so showAd acts on the latest
	 * interstitial.
	 */
	private static InterstitialAd interstitialAd;

	public static boolean create(Activity activity)
	{		
		boolean result = false;
		// disable logging
        AdRegistration.enableLogging(false);
        // disable testing
        AdRegistration.enableTesting(false);

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setListener(new AmazonInterstitialAdListener(activity));		
		 try 
		 {
			 AdRegistration.setAppKey(AmazonAdapter.getAmazonId());
			 loadAd(activity);
			 result = true;
		 } 
		 catch (IllegalArgumentException e) 
		 {
			 Log.e(LOG_TAG, "IllegalArgumentException thrown: " + e.toString());
		 }		
		return result;
	}	
	
	private static void loadAd(Activity activity) 
	{
		final AdTargetingOptions adOptions = new AdTargetingOptions();
		adOptions.enableGeoLocation(true);
		
        // A false return means the load never started, so AdMob is tried at once instead of
        // waiting for a callback.
        if (!interstitialAd.loadAd(adOptions)) 
        {
        	Log.w(LOG_TAG, "The ad could not be loaded. Check the logcat for more information.");
        	AdHandler.showAdmobInterstitial(activity); 
        }
	}
	
	static class AmazonInterstitialAdListener extends DefaultAdListener 
	{
		private Activity _activity;
		
		AmazonInterstitialAdListener(Activity activity)
		{
			_activity = activity;
		}
		
		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties) { AmazonInterstitialAd.showAd(_activity);	}
		@Override
		public void onAdDismissed(Ad ad) {}
		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {  AdHandler.showAdmobInterstitial(_activity);; }
	}	
	
	private static void showAd(Activity activity) 
	{
		// If Amazon refuses to show the loaded ad, AdMob gets a new interstitial request.
		if (!interstitialAd.showAd()) 
		{
			Log.w(LOG_TAG, "The ad was not shown. Check the logcat for more information.");
			AdHandler.showAdmobInterstitial(activity); 
		}
    }	
}
