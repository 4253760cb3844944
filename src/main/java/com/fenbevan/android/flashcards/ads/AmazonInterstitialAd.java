package com.fenbevan.android.flashcards.ads;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

/**
 * Holds a single static interstitial, so each call to create replaces the previous ad and its
 * listener.
 */
public class AmazonInterstitialAd {

    private static final String LOG_TAG = "InterstitialAdSample";

    private static InterstitialAd interstitialAd;

    private static boolean debug = false;

    public static boolean create(Activity activity) {

        AdRegistration.enableLogging(debug);
        AdRegistration.enableTesting(debug);

	    interstitialAd = new InterstitialAd(activity);

	    // Set the ad listener of the interstitial, so you get notifications
	    // about load/display errors or user actions that display a new Activity.
        interstitialAd.setListener(new AmazonInterstitialAdListener(activity));

        // False only if setAppKey or loadAd throws IllegalArgumentException. A refused load still
        // returns true, because AdMob takes over.
        boolean success = true;
        try {
            AdRegistration.setAppKey(AmazonAdapter.getAmazonId());
            loadAd(activity);
        }
        catch (final java.lang.IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException thrown: " + e.toString());
            success = false;
        }
        return success;
    }

    private static void loadAd(Activity activity) {
	    // First, create the AdTargetingOptions object. This is the object used to provide data
	    // about the user to our ad server for your account.
        final AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);
	    // Call the loadAd method with our AdTargetingOptions object.
        final boolean willLoad = interstitialAd.loadAd(adOptions);

        // A false result means no load callback will come, so AdMob is started at once; a later
        // load failure falls back in onAdFailedToLoad instead.
        if (!willLoad) {
            Log.w(LOG_TAG, "The ad could not be loaded. Check the logcat for more information.");
            AdHandler.showAdmobInterstitial(activity);
        }
    }

    private static void showAd(Activity activity) {
	    // Show the ad on screen.
        if (!interstitialAd.showAd()) {
            Log.w(LOG_TAG, "The ad was not shown. Check the logcat for more information.");
            AdHandler.showAdmobInterstitial(activity);
        }
    }

    /**
     * Shows the ad as soon as it loads, and hands any Amazon load failure to AdMob.
     */
    static class AmazonInterstitialAdListener extends DefaultAdListener {
        private Activity _activity;

        AmazonInterstitialAdListener(Activity activity) {
            _activity = activity;
        }

        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            // When this event occurs you can display the interstitial ad.
            Log.i(LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");
            showAd(_activity);
        }

        @Override
        public void onAdFailedToLoad(final Ad view, final AdError error) {
            // If the ad fails to load, this method will be called and you may choose what you
            // want to do when the ad fails to load.
            Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
            AdHandler.showAdmobInterstitial(_activity);
        }

        @Override
        public void onAdDismissed(final Ad ad) {
            // This will be called when the ad is dismissed and ready to be closed.
            // You may choose to continue with your application here.
            Log.i(LOG_TAG, "Ad has been dismissed by the user.");
        }
    }

}
