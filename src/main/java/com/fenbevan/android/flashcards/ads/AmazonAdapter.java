/*
 * Serves banner ads from the Amazon SDK through AdMob's custom-event banner interface. AdMob calls
 * requestBannerAd, which stores the listener and activity, registers the app key and starts a
 * load. The Amazon SDK then calls back into this same object, and each callback is passed on to
 * the stored AdMob listener. A banner must therefore have been requested before any callback
 * arrives, or bannerListener is still null.
 */
package com.fenbevan.android.flashcards.ads;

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

    private static boolean debug = false;
    /**
     * Set on every requestBannerAd and read by every Amazon callback.
     */
    private CustomEventBannerListener bannerListener;
    /**
     * Created on the first load and reused by later loads of this adapter.
     */
    private AdLayout nextAdView;


    @Override
    public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter, AdSize adSize,
                                MediationAdRequest mediationAdRequest, Object extra) {

        bannerListener = listener;
        _activity = activity;

        AdRegistration.enableLogging(debug);
        AdRegistration.enableTesting(debug);
        // The key has to be set before loadAd, so that it is in place when the request goes out.
        AdRegistration.setAppKey(getAmazonId());
        loadAd();

    }

    public static String getAmazonId() {
        return "YOUR_AMAZON_APP_KEY";
    }

    private Activity _activity;

    private void loadAd() {
        // The AdLayout is built only once, with the activity from the first request. Later
        // requests reload the same view and do not move it to a newer activity.
        if (nextAdView == null) {
            nextAdView = new AdLayout(_activity, getAdSize(_activity));
            nextAdView.setListener(this);
            // The banner fills the parent's width, keeps its own height, and sits centred at the
            // bottom of a FrameLayout parent.
            ViewGroup.LayoutParams rlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            nextAdView.setLayoutParams(rlp);
        }

        final AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);

        nextAdView.loadAd(adOptions);
    }

    @Override
    public void destroy() {
        // The null check covers destroy being called before any ad was requested.
        if (nextAdView != null) nextAdView.destroy();
    }


    @Override
    public void onAdLoaded(Ad view, AdProperties adProperties) {
        bannerListener.onReceivedAd(nextAdView);
    }

    @Override
    public void onAdFailedToLoad(Ad view, AdError error) {
        bannerListener.onFailedToReceiveAd();
    }


    @Override
    public void onAdCollapsed(Ad ad) {
        bannerListener.onDismissScreen();
    }

    /**
     * An expanded Amazon ad is reported to AdMob as a click, followed by a full-screen
     * presentation.
     */
    @Override
    public void onAdExpanded(Ad ad) {
        bannerListener.onClick();
        bannerListener.onPresentScreen();
    }


    /**
     * The screenLayout size bits choose the banner size. For example, a LARGE screen gets 728x90,
     * XLARGE gets 1024x50 and SMALL gets 300x50. NORMAL, undefined and any other value keep the
     * 320x50 default.
     */
    static com.amazon.device.ads.AdSize getAdSize(Activity activity) {
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        com.amazon.device.ads.AdSize adSize = com.amazon.device.ads.AdSize.SIZE_320x50;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            adSize = com.amazon.device.ads.AdSize.SIZE_728x90;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            adSize = com.amazon.device.ads.AdSize.SIZE_1024x50;
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            adSize = com.amazon.device.ads.AdSize.SIZE_300x50;
        }
        return adSize;
    }

    @Override
    public void onAdDismissed(Ad ad) {
        bannerListener.onDismissScreen();
    }
}
