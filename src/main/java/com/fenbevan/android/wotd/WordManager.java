/*
 * Keeps the word-of-the-day language pair in static fields and resolves a word for it and a date.
 * getWord first reads the row cached by DbHelper; when there is none or it is old, fetchWord
 * builds a GET request from the preference override or the default base and parses the reply with
 * Word.getWord. A parsed word then replaces the matching rows through deleteWords followed by
 * DbHelper.saveWord. The codes langFrom and langTo are looked up from the long names only once,
 * when the class loads, so assigning a new long name does not change the codes that are sent.
 */
package com.fenbevan.android.wotd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenbevan.android.translator.LanguagesManager;
import com.fenbevan.android.translator.util.HttpManager;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the word-of-the-day language pair and hands out words: from the local cache while they
 * are fresh, otherwise from the words server. All state is static and shared by the screen, the
 * daily notification and the widget.
 */
public class WordManager {

	/**
	 * Preference key whose value, when set, replaces the default words server address below.
	 */
	public static final String WOTD_URL = "WotdUrl";

	/**
	 * Preference keys of the chosen pair; the long names are stored and the codes looked up
	 * from wotdLanguages.
	 */
	private static final String WOTD_LANG_FROM = "WotdLangFrom";
	private static final String WOTD_LANG_TO = "WotdLangTo";

	// Request: GET <base>?from=<langFrom>&to=<langTo>&date=<date>, answered by one Word JSON object.
	private static String wotdUrl = "https://wotd.example.com/wotd/word";

	/**
	 * Language names offered by the picker, mapped to their codes. The names match
	 * LanguagesManager's, so each app's own language is found here.
	 */
	public static final Map<String, String> wotdLanguages = new LinkedHashMap<String, String>();

	static {
		// Insertion order is kept by the LinkedHashMap, so wotdLangList and both picker wheels
		// list the names in exactly this alphabetical order.
		wotdLanguages.put("Arabic", "ar");
		wotdLanguages.put("Chinese", "zh-CN");
		wotdLanguages.put("Dutch", "nl");
		wotdLanguages.put("English", "en");
		wotdLanguages.put("Filipino", "tl");
		wotdLanguages.put("French", "fr");
		wotdLanguages.put("German", "de");
		wotdLanguages.put("Hebrew", "iw");
		wotdLanguages.put("Hindi", "hi");
		wotdLanguages.put("Indonesian", "id");
		wotdLanguages.put("Italian", "it");
		wotdLanguages.put("Japanese", "ja");
		wotdLanguages.put("Korean", "ko");
		wotdLanguages.put("Portuguese", "pt");
		wotdLanguages.put("Russian", "ru");
		wotdLanguages.put("Spanish", "es");
		wotdLanguages.put("Thai", "th");
		wotdLanguages.put("Turkish", "tr");
		wotdLanguages.put("Ukrainian", "uk");
		wotdLanguages.put("Vietnamese", "vi");
	}

	/**
	 * The picker's names, in wotdLanguages' order; both wheels of the picker use this list.
	 */
	public static final ArrayList<String> wotdLangList = new ArrayList<String>(wotdLanguages.keySet());

	/**
	 * The pair saved by saveWotdLang, read back when the class loads; TranslatorPreferences must
	 * be initialized by then (App does it at start). Without a saved pair, the word is in the
	 * app's own language and its meaning in English.
	 */
	public static String langFromLongName = TranslatorPreferences.getString(WOTD_LANG_FROM,
			LanguagesManager.getDefaultLangName());
	public static String langToLongName = TranslatorPreferences.getString(WOTD_LANG_TO, "English");

	/**
	 * A saved or default name that is not a key of wotdLanguages gives a null code;
	 * URLEncoder.encode then throws inside fetchWord, which returns null, so getWord yields only
	 * what is already cached.
	 */
	public static String langFrom = wotdLanguages.get(langFromLongName);
	public static String langTo = wotdLanguages.get(langToLongName);

	/**
	 * Only the long names are stored; the codes are derived from them again the next time the
	 * class loads.
	 */
	public static void saveWotdLang() {
		TranslatorPreferences.saveString(WOTD_LANG_FROM, langFromLongName);
		TranslatorPreferences.saveString(WOTD_LANG_TO, langToLongName);
	}

	/**
	 * Today's word for the current pair.
	 */
	public static Word getWord(Context context) {
		// Zero days ago means the date string for today, in the same format the cache and the
		// server's date parameter use.
		return getWord(context, Utilities.getDateNDaysAgoString(0));
	}

	/**
	 * The cached word for the current pair and date. A missing or old one is fetched again and
	 * replaces the cached rows; when the fetch fails, the old word is still returned, and null
	 * only when there is none. Does network work, so it must not run on the UI thread.
	 */
	public static Word getWord(Context context, String date) {
		// A new helper is made on each call; nothing here keeps it between calls.
		DbHelper dbHelper = new DbHelper(context);
		Word word = dbHelper.getWord(langFrom, langTo, date);
		// A cached word that isOld reports as stale is refetched, but it is still returned below
		// if the fetch fails.
		if (word == null || word.isOld()) {
			Word fetched = fetchWord(date);
			if (fetched != null) {
				// The pair and date deleted are the ones in the server's reply, not the requested
				// ones, so the rows removed are the same ones the save below adds to.
				deleteWords(context, fetched);
				dbHelper.saveWord(fetched);
				word = fetched;
			}
		}
		return word;
	}

	private static Word fetchWord(String date) {
		// Declared outside the try so the catch can log it; it is still null when a code or the
		// date fails to encode.
		String url = null;
		try {
			// The override is read on every fetch, so changing the preference takes effect on the
			// next request. For example, Chinese to English gives ?from=zh-CN&to=en, since
			// URLEncoder leaves the hyphen as it is.
			url = TranslatorPreferences.getString(WOTD_URL, wotdUrl)
					+ "?from=" + URLEncoder.encode(langFrom, "UTF-8")
					+ "&to=" + URLEncoder.encode(langTo, "UTF-8")
					+ "&date=" + URLEncoder.encode(date, "UTF-8");
			String jsonResponse = HttpManager.getContentFromUrl(url);
			// A reply that is not JSON throws JSONException, which the catch below turns into null
			// like any other failure.
			return Word.getWord(new JSONObject(jsonResponse));
		} catch (Exception e) {
			// No connection, a failed request or a reply without every Word key: no word.
			Utilities.logExceptionToFlurry("Exception-WordManager-fetchWord", url, e);
			return null;
		}
	}

	/**
	 * DbHelper reads the first matching row, so older rows for the word's pair and date go
	 * before the new one is saved.
	 */
	private static void deleteWords(Context context, Word word) {
		SQLiteDatabase database = new WotdDatabaseHelper(context).getWritableDatabase();
		// Placeholders bind the three values, so an apostrophe or other odd character in a code or
		// date cannot change the where clause.
		database.delete("words", "langFrom = ? and langTo = ? and wotdDate = ?",
				new String[]{word.getLangFrom(), word.getLangTo(), word.date});
	}
}
