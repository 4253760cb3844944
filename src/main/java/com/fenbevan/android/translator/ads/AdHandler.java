/*
 * Sets up banner ads for non-pro users and shows interstitial ads, trying one network and falling
 * back to the other when it has no ad. For banners, setupAds finds the container view, builds an
 * Amazon layout and starts its load, then creates an AdMob view. The Amazon listener then puts
 * whichever view won into the container, and it loads AdMob only after Amazon fails. Interstitials
 * go to AdMob first and, if AdMob fails, to the Amazon interstitial class, which calls back into
 * AdMob on its own failures. Static fields hold the current activity, the container and both ad
 * views, shared by every call and replaced by each new setup.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.PermissionsManager;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.LocationProvider;
import com.fenbevan.android.translator.util.TranslatorPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHandler 
{		
	private static final String ADMOB_UNIT_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private static final String ADMOB_UNIT_FULL_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
	private static final String ADMOB_UNIT_LEADERBOARD = "YOUR_ADMOB_BANNER_UNIT_ID";
	private static final String ADMOB_UNIT_BANNER     = "YOUR_ADMOB_BANNER_UNIT_ID";
	/**
	 * Shared by the setup code, the listeners and disableAds. Each createAdmobAdView call replaces
	 * it, so every later action works on the view made last.
	 */
	private static AdView admobAdView;
	/**
	 * The activity from the latest setupAds call. Amazon layouts, AdMob views and the fallback
	 * Amazon interstitial are all built against it.
	 */
	private static Activity _activity;
	private static ViewGroup adViewContainer = null;
	private static AdLayout amazonAdView = null;
	private static final String ADMOB_TEST_UNIT_INTERSTITIAL = "YOUR_ADMOB_TEST_INTERSTITIAL_UNIT_ID";
	private static final String ADMOB_TEST_UNIT_BANNER = "YOUR_ADMOB_TEST_BANNER_UNIT_ID";
	
	/**
	 * Fills the adview_bottom container unless the user has the pro version. For pro users nothing
	 * is created here.
	 */
	public static void setupAdwhirl(Activity activity, View view)
	{
		if (!TranslatorPreferences.isProVersion()) setupAds(activity, view, R.id.adview_bottom);
	}
	public static void setupAdwhirl_wotd(Activity activity, View view)
	{		
		if (!TranslatorPreferences.isProVersion()) setupAds(activity, view, R.id.adview);
	}
	
	/**
	 * Tears down only the AdMob banner: it is hidden, destroyed and removed from adview_bottom,
	 * which must be a LinearLayout for the cast to hold. The Amazon view is left as it is.
	 */
	public static void disableAds(Activity activity) 
	{
		if(admobAdView != null)
		{
			admobAdView.setVisibility(View.GONE);
			admobAdView.destroy();			
			LinearLayout adBanner = (LinearLayout)activity.findViewById(R.id.adview_bottom);
			adBanner.removeView(admobAdView);
		}
	}	
	
	private static void setupAds(Activity activity, View view, int ad_id)
	{
		_activity = activity;
		// If the view has no child with this id, no ads are set up, though the activity is still
		// recorded.
		adViewContainer = (ViewGroup) view.findViewById(ad_id);
		if (adViewContainer != null) 
		{
	        // The Amazon layout is built and starts loading before the AdMob view exists. The
	        // AdMob view is only created here and is loaded later, by the Amazon failure callback.
	        setupAmazonAds(view);
	        amazonAdView.loadAd(new AdTargetingOptions());
	        createAdmobAdView(view);
		}
	}	
	private static void setupAmazonAds(View view)
	{	
		AdRegistration.setAppKey(AmazonAdapter.getAmazonId());
		AdRegistration.enableLogging(false);
        AdRegistration.enableTesting(false);
        amazonAdView = new AdLayout(_activity, getAmazonAdSize());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        amazonAdView.setLayoutParams(lp);
        
        amazonAdView.setTimeout(5000);
        amazonAdView.setListener(new AmazonAdListener());
	}
	
	/**
	 * Decides which network fills the container. Both views are removed before the winner is
	 * added, so the winner appears once even if an earlier callback had already added a view.
	 */
	static class AmazonAdListener implements com.amazon.device.ads.AdListener
	{
		public void onAdLoaded(Ad view, AdProperties properties){
    		adViewContainer.removeView(admobAdView);
        	adViewContainer.removeView(amazonAdView);
        	adViewContainer.addView(amazonAdView);
        }
        @Override
        public void onAdFailedToLoad(Ad view, AdError adError){
        	adViewContainer.removeView(admobAdView);
        	adViewContainer.removeView(amazonAdView);
        	adViewContainer.addView(admobAdView);
        	// The AdMob banner starts loading only here, after Amazon has reported a failure.
        	showAdmobAd(_activity);
        }
        @Override
        public void onAdExpanded(Ad arg0) {        }
        @Override
        public void onAdCollapsed(Ad arg0) {        }
        @Override
        public void onAdDismissed(Ad arg0) {}
    }	
	
	private static void showAdmobAd(Activity activity)
	{
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.setLocation(LocationProvider.getLocation(activity));
		AdRequest adRequest = builder.build();		
		admobAdView.loadAd(adRequest);
	}

	public static void showInterstitial(Activity activity) 
	{
		// Asks for location permission before the request is built, because the request's location
		// comes from LocationProvider.
		PermissionsManager.requestLocationPermission(activity);
		showAdmobInterstitial(activity);
	}

	static void showAdmobInterstitial(Activity activity) 
	{
		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(ADMOB_UNIT_INTERSTITIAL);

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.setLocation(LocationProvider.getLocation(activity));
		AdRequest adInterstitialRequest = builder.build();		
		interstitial.loadAd(adInterstitialRequest);
		// The listener shows the interstitial once it has loaded. On failure it hands over to the
		// Amazon interstitial, which calls back into this method on its own failures.
		interstitial.setAdListener(new AdmobListener(interstitial));
	}
	/**
	 * Serves both ad kinds: the constructor used decides whether it holds an interstitial or a
	 * banner container, and the other field stays null.
	 */
	static class AdmobListener extends com.google.android.gms.ads.AdListener
	{
		private View _containerView;
		private InterstitialAd _interstitial;
		
		public AdmobListener(InterstitialAd interstitial) 
		{
			_interstitial = interstitial;
		}
		AdmobListener(View view)
		{
			_containerView = view;
		}
		/**
		 * For a banner, the fallback runs setupAmazonAds, which replaces the static Amazon layout
		 * and its listener with new ones.
		 */
		@Override
		public void onAdFailedToLoad(int errorCode) 
		{
			// fall back to Amazon when AdMob has no ad
			if(_interstitial != null) AmazonInterstitialAd.create(_activity);
			else if(_containerView != null)	setupAmazonAds(_containerView);
			
			super.onAdFailedToLoad(errorCode);
		}
		@Override
		public void onAdLoaded() {
			// Shows only a loaded interstitial, so a listener created for a banner (no
			// interstitial) never shows anything.
			if (_interstitial != null && _interstitial.isLoaded()) {
				_interstitial.show();
			}
			super.onAdLoaded();
		}		
	}
	
// =============== Amazon ===================
	private static AdSize getAmazonAdSize() 
	{
		// Returns automatic sizing whatever the window width, so the Amazon SDK picks the banner
		// size.
		int width = Main.windowWidth;
	    return AdSize.SIZE_AUTO;
	}	
	
//	============== Admob ====================	
	private static void createAdmobAdView(View view)
	{
        // The mask keeps only the size bucket of screenLayout. For example, an extra-large tablet
        // yields SCREENLAYOUT_SIZE_XLARGE and gets a LEADERBOARD with the leaderboard unit id.
        int screenSize = _activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        com.google.android.gms.ads.AdSize adSize;
        String admobId;        
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) 
        {
        	adSize = com.google.android.gms.ads.AdSize.BANNER;
        	admobId =  ADMOB_UNIT_BANNER;
        }
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
        	adSize = com.google.android.gms.ads.AdSize.FULL_BANNER;
        	admobId =  ADMOB_UNIT_FULL_BANNER;
        }
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
        	adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
        	admobId =  ADMOB_UNIT_LEADERBOARD;
        }
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
        	adSize = com.google.android.gms.ads.AdSize.BANNER;
        	admobId =  ADMOB_UNIT_BANNER;
        }
        else 
        {
        	adSize = com.google.android.gms.ads.AdSize.BANNER;
        	admobId =  ADMOB_UNIT_BANNER;
        }
        
		admobAdView = new AdView(_activity);        	
		admobAdView.setAdSize(adSize);
		admobAdView.setAdUnitId(admobId);
		// The view is set up but not loaded here. Its listener gets the container view so that an
		// AdMob failure can rebuild the Amazon layout.
		admobAdView.setAdListener(new AdmobListener(view));
	}
	
	/**
	 * Returns the lower-case hex MD5 of the bytes of s in the platform default charset, two
	 * characters per byte. It returns an empty string if no MD5 provider exists.
	 */
	private static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            // Masking with 0xFF stops sign extension: byte -10 would print as fffffff6 but
	            // becomes f6. A byte of 10 gives a, which the loop below pads to 0a.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	        
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
// =================================================	
}
