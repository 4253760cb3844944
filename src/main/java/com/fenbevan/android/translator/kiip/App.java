/*
 * Sets up process-wide services when the application starts: Flurry analytics, then a Kiip
 * instance, then the stored application context, version info and translator preferences. It also
 * keeps the current Activity in a static field. Each time that field is set, the same activity is
 * handed to GoogleTranslator for web view setup.
 */
package com.fenbevan.android.translator.kiip;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.translator.GoogleTranslator;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import me.kiip.sdk.Kiip;

public class App extends MultiDexApplication {
	private static Activity activity;
	private static Context applicationContext;

	private static final String KIIP_KEY = "YOUR_KIIP_APP_KEY";
	private static final String KIIP_SECRET = "YOUR_KIIP_APP_SECRET";

	public static Context getAppContext() {
		return applicationContext;
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Replaces the stored activity, then passes that same activity to
	 * GoogleTranslator.setupWebView on every call.
	 */
	public static void setActivity(Activity pActivity) {
		activity = pActivity;
		GoogleTranslator.setupWebView(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			FlurryAgent.init(this, MainActivity.FLURRY_ID);

			// Initialize Kiip
			Kiip kiip = Kiip.init(this, KIIP_KEY, KIIP_SECRET);
			Kiip.setInstance(kiip);

			// Runs only after both SDK inits succeed; if either throws, the catch skips this step,
			// so getAppContext returns null and preferences stay uninitialized.
			applicationContext = getApplicationContext();
			Utilities.setAppVersionInfo(applicationContext);
			TranslatorPreferences.initialize(applicationContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
