/*
 * Shows a what's-new message once per app version and schedules a billing check. runOnce stores a
 * boolean in TranslatorPreferences under a key built from the version name, so each new version
 * name triggers it again. On that first run it schedules BillingHelper.getPaidApp on
 * MainActivity's timer three seconds later. It then shows the message and saves the flag.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.billing.BillingHelper;

import java.util.TimerTask;

public class RunOnce {
	/**
	 * Built once when the class loads; the offline dictionary line is included only if that
	 * feature is supported at that moment.
	 */
	private static final String message = "What's new: \n\n" +
		"- New: Flashcards - build your vocabulary\n" +
		(Utilities.isOfflineDictionarySupported() ? "- Offline dictionary - remember to download the free language packs!\n\n" : "") +
		"- New and cleaner look!\n\n" +
		"- 'Word of the Day' - plus widget and wallpaper!\n" +
		"-- to help you build vocabulary.\n" +
		"-- Turn off Daily Word notifications in settings.\n\n" +
		"- New menu\n" +
		"-- Swipe left to right to open the new menu.\n"
		;

	public static void runOnce(final Activity activity) {
		String ver = "ranOnce-" + Utilities.APP_VERSION_NAME;
		boolean ranOnce = TranslatorPreferences.getBoolean(ver, false);
		if (!ranOnce) {
			// Runs on the timer's thread; exceptions are caught so that a failure cannot cancel
			// the shared java.util.Timer.
			MainActivity.timer.schedule(new TimerTask() {					
				@Override
				public void run() {
					try {
						BillingHelper.getPaidApp(true, activity, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 3000);
			showRecentChangesDialog(activity);
			// Saved even if the dialog failed, because showRecentChangesDialog catches its own
			// exceptions.
			TranslatorPreferences.saveBoolean(ver, true);
		}
	}

	private static void showRecentChangesDialog(Activity activity) {
		try {
			Utilities.showAlert(activity, message, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showMarketingDialog(Activity activity) {
	}
}
