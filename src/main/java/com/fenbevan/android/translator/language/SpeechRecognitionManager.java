/*
 * Matches the app's language against the recognizer's list, whichever of the two arrives first.
 * init sends the request, onLanguageDetailsReceived stores the answer, and checkForLanguage stores
 * the latest locale and button. showIfSupported runs once both are present and compares normalized
 * tags.
 */
package com.fenbevan.android.translator.language;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

/**
 * Shows the mic button only for languages the device's speech recognizer supports. init asks the
 * recognizer once for its languages; checkForLanguage answers from that list, or as soon as it
 * arrives.
 */
public class SpeechRecognitionManager implements OnLanguageDetailsListener {

	// The recognizer's answer, null until it arrives
	private LanguageDetailsChecker languageDetails = null;

	// The latest language asked about, and the button to show for it
	private Locale locale = null;
	private Button button = null;

	/**
	 * Sends the recognizer's language details request. With no recognizer that can answer, no
	 * answer ever comes and the mic stays hidden.
	 */
	public void init(Activity activity) {
		Intent detailsIntent = RecognizerIntent.getVoiceDetailsIntent(activity);
		if (detailsIntent == null) {
			return;
		}
		// The receiver is this call's final result receiver, so it gets the extras the recognizer
		// set on the ordered broadcast.
		activity.sendOrderedBroadcast(detailsIntent, null, new LanguageDetailsChecker(this), null, Activity.RESULT_OK, null, null);
	}

	/**
	 * The caller hides the button first; it becomes visible when the recognizer supports the
	 * language. Only the latest call counts.
	 */
	public void checkForLanguage(Locale locale, Button button) {
		this.locale = locale;
		this.button = button;
		// Before the answer arrives the request is only remembered; onLanguageDetailsReceived then
		// shows the button.
		if (languageDetails != null) {
			showIfSupported();
		}
	}

	@Override
	public void onLanguageDetailsReceived(LanguageDetailsChecker langDetails) {
		languageDetails = langDetails;
		if (button != null) {
			showIfSupported();
		}
	}

	private void showIfSupported() {
		// Example: Locale("iw", "IL") gives "he-il", which matches a recognizer tag "he-IL".
		String wanted = toTag(locale.getLanguage(), locale.getCountry());
		for (String language : languageDetails.getSupportedLanguages()) {
			String tag = toTag(language, "");
			// "zh-CN" matches only "zh-CN"; "en" matches "en" and every "en-..." tag.
			if (tag.equals(wanted) || tag.startsWith(wanted + "-")) {
				button.setVisibility(View.VISIBLE);
				return;
			}
		}
	}

	/**
	 * Lower case, parts joined by "-", and the old codes iw, in and ji written he, id and yi, so
	 * that the app's codes and the recognizer's tags compare.
	 */
	private static String toTag(String language, String country) {
		String tag = language.toLowerCase(Locale.US).replace('_', '-');
		// An empty country leaves the tag as the language alone.
		if (country.length() > 0) {
			tag = tag + "-" + country.toLowerCase(Locale.US);
		}
		// Only the part before the first hyphen is swapped: "in-ID" becomes "id-id" after
		// lower-casing, while "en-in" stays as it is.
		int end = tag.indexOf('-');
		String first = end < 0 ? tag : tag.substring(0, end);
		String rest = end < 0 ? "" : tag.substring(end);
		if ("iw".equals(first)) {
			first = "he";
		} else if ("in".equals(first)) {
			first = "id";
		} else if ("ji".equals(first)) {
			first = "yi";
		}
		return first + rest;
	}
}
