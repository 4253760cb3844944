/*
 * Parses a JSON translation reply and publishes the text through Entry's static fields.
 * extractTranslation clears three shared static buffers, lets the worker append the dst value of
 * the first data element, taken from a trans_result object, a top-level data array or both, and
 * then copies the buffers into Entry. Because the buffers are static, two parses must not run at
 * once. getBaiduLangShortCode maps a language code to the code this service uses.
 */
package com.fenbevan.android.translator.translator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduTranslation {
	private static boolean debug = false;
	private static StringBuilder translation = new StringBuilder();
	private static StringBuilder romanization = new StringBuilder();
	private static StringBuilder typoSuggestion = new StringBuilder();

	public static void extractTranslation(String jsonResponse,
			boolean romanizationOnly) throws JSONException {

		// Clearing first keeps text from an earlier reply out of this one; romanization and typo
		// suggestion are never filled in this class, so they come out as empty strings.
		translation.setLength(0);
		romanization.setLength(0);
		typoSuggestion.setLength(0);

		extractTranslationWorker(jsonResponse);

		Entry.translatedTextString = translation.toString();
		Entry.romanizationText = romanization.toString();
		Entry.typoSuggestionString = typoSuggestion.toString();
	}

	private static void extractTranslationWorker(String jsonResponse)
			throws JSONException {
		if (debug)
			log("extractTranslation: jsonResponse = " + jsonResponse);
		JSONObject jsonObject = new JSONObject(jsonResponse);
		if (debug)
			log("extractTranslation: jsonObject = " + jsonObject);

		// Both keys may be present; then both meanings are appended, the trans_result one first,
		// with no separator between them.
		if (jsonObject.has("trans_result")) {
			handleDictionaryMeaning(jsonObject);
		}

		if (jsonObject.has("data")) {
			handleTranslation(jsonObject);
		}
	}

	private static void handleTranslation(JSONObject jsonObject)
			throws JSONException {
		// Only the first element of data is used; an empty array or a non-object element throws
		// JSONException.
		JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
		if (debug)
			log("extractTranslation: data = " + data);

		Object dst = data.get("dst");
		if (debug)
			log("extractTranslation: dst = " + dst);
		translation.append(dst);
	}

	private static void handleDictionaryMeaning(JSONObject jsonObject)
			throws JSONException {
		String meaning = jsonObject.getJSONObject("trans_result")
				.getJSONArray("data").getJSONObject(0).getString("dst");
		if (debug)
			log("handleDictionaryMeaning: meaning = " + meaning);
		translation.append(meaning);
	}

	/**
	 * Matches by prefix in the order shown, so zh-TW gives zh and ja gives jp; any code not
	 * listed, such as hi, falls back to en. A null argument throws NullPointerException.
	 */
	public static String getBaiduLangShortCode(String googleShortCode) {
		return googleShortCode.startsWith("zh") ? "zh" : googleShortCode
				.startsWith("ja") ? "jp" : googleShortCode.startsWith("es") ? "spa"
				: googleShortCode.startsWith("fr") ? "fra" : googleShortCode
						.startsWith("th") ? "th" : googleShortCode
						.startsWith("ar") ? "ara" : googleShortCode
						.startsWith("ko") ? "kor" : googleShortCode
						.startsWith("ru") ? "ru" : googleShortCode
						.startsWith("pt") ? "pt" : googleShortCode
						.startsWith("de") ? "de" : googleShortCode
						.startsWith("it") ? "it" : googleShortCode
						.startsWith("nl") ? "nl" : googleShortCode
						.startsWith("el") ? "el" : "en";
	}

	private static void log(String message) {
		System.err.println("### HandleTranslation: " + message);
	}

	public static void main(String[] args) {
		String[] jsonResponses = {};

		debug = true;

		try {
			for (int i = 0; i < jsonResponses.length; i++) {
				extractTranslationWorker(jsonResponses[i]);
				if (debug)
					log("extractTranslation: results: = main.translatedTextString = "
							+ translation);
				if (debug)
					log("extractTranslation: results: = main.romanizationText = "
							+ romanization);
				if (debug)
					log("extractTranslation: results: = main.typoSuggestion = "
							+ typoSuggestion);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
