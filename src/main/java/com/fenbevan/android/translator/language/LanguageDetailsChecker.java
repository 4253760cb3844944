/*
 * Result receiver of an ordered broadcast. onReceive reads the list of supported languages from
 * the result extras, keeps it, and passes itself to the listener, which reads the list through
 * getSupportedLanguages.
 */
package com.fenbevan.android.translator.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the speech recognizer's answer to RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS and
 * hands it to the listener.
 */
public class LanguageDetailsChecker extends BroadcastReceiver {

	private final OnLanguageDetailsListener listener;

	// Language tags such as "en-US", empty when the recognizer named none
	private List<String> supportedLanguages = new ArrayList<String>();

	LanguageDetailsChecker(OnLanguageDetailsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// true makes a missing result bundle come back empty instead of null.
		Bundle results = getResultExtras(true);
		List<String> languages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
		// A missing list leaves the empty default, so getSupportedLanguages never returns null.
		if (languages != null) {
			supportedLanguages = languages;
		}
		listener.onLanguageDetailsReceived(this);
	}

	public List<String> getSupportedLanguages() {
		return supportedLanguages;
	}
}
