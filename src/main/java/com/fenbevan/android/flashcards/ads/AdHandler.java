/*
 * Shows full-screen interstitial ads by handing the request to AmazonInterstitialAd, which calls
 * back into showAdmobInterstitial when an Amazon ad cannot be loaded or shown. The AdMob path
 * builds a request with a location from LocationProvider, starts loading, and attaches a
 * GFAdListener that displays the ad once loading finishes. Nothing is kept between calls: each
 * call creates its own ad objects.
 */
package com.fenbevan.android.flashcards.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHandler {

    public static final boolean debug = false;

    public static void showInterstitial(Activity activity) {
        AmazonInterstitialAd.create(activity);
    }

    /**
     * Package-private so that the Amazon interstitial code can fall back to AdMob.
     */
    static void showAdmobInterstitial(final Activity activity) {
        // Create the interstitial.
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        // Create an ad request.
        AdRequest.Builder builder = new AdRequest.Builder();

        builder.setLocation(LocationProvider.getLocation(activity));

        final AdRequest adRequest = builder.build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Set the AdListener.
        interstitial.setAdListener(new GFAdListener(activity, interstitial)
        );
    }

    /**
     * Only the constructor that receives an InterstitialAd lets onAdLoaded show anything. The one
     * that receives a container View leaves _interstitial null, so a loaded ad is never displayed
     * through it.
     */
    static class GFAdListener extends AdListener {
        private Activity _activity;
        private View _containerView;
        private InterstitialAd _interstitial;

        GFAdListener(Activity activity, View containerView) {
            _activity = activity;
            _containerView = containerView;
        }

        public GFAdListener(Activity activity, InterstitialAd interstitial) {
            _activity = activity;
            _interstitial = interstitial;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {
            // The isLoaded check stops show() from being called on an ad that is not ready.
            if (_interstitial != null) {
                if (_interstitial.isLoaded()) {
                    _interstitial.show();
                }
            }
            super.onAdLoaded();
        }
    }

}
