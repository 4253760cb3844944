/*
 * Wraps one SharedPreferences file, named from the default locale's short code, behind static
 * getters and setters, plus pro-status checks and typed display and playback settings. initialize
 * must run first. Until it does, settings is null and every read or write through it throws a
 * NullPointerException. Each save opens an editor and commits synchronously. isProVersion combines
 * the package name, a stored purchase flag and an upgrade expiry time stored by set24HourUpgrade.
 */
package com.fenbevan.android.translator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.fenbevan.android.translator.LanguagesManager;
import com.fenbevan.android.translator.history.HistoryManager;

import java.util.Map;

public class TranslatorPreferences {

	/**
	 * Appended to the default locale's short code to form the name returned by
	 * getLanguagePickerPreferencesName.
	 */
	private static final String		LanguagePickerPreferences			= "_languagePickerPreferences";

	private static boolean		debug								= false;
	private static SharedPreferences	settings							= null;
	/**
	 * Context saved by initialize; it opens this file and, in printAllPreferences, the history and
	 * favorites files.
	 */
	private static Context			activity	= null;
	private static final String	IS_PRO								= "isPro";
	private static final String	TwentyFourHourUpgradeInMillis		= "TwentyFourHourUpgradeInMillis";
	/**
	 * 10 * 60 * 1000 = 600,000 ms, which is ten minutes; set24HourUpgrade adds exactly this to the
	 * current time.
	 */
	private static final long	TWENTY_FOUR_HOURS_IN_MILLIS			= (long) 10 * 60 * 1000L;
	private static final String	PLAYBACK_SPEED						= "PLAYBACK_SPEED";
	private static final String	PLAYBACK_VOLUME						= "PLAYBACK_VOLUME";
	/**
	 * Keys whose values, when set, replace the default URLs of the translation page, the
	 * translation request it makes, the speech download and the dictionary uploads.
	 */
	public static final String	TRANSLATION_PAGE_URL				= "TranslationPageUrl";
	public static final String	TRANSLATION_REQUEST_URL				= "TranslationRequestUrl";
	public static final String	SPEECH_URL							= "SpeechUrl";
	public static final String	DICTIONARY_UPLOAD_URL				= "DictionaryUploadUrl";

	public static String getLanguagePickerPreferencesName() {

		return LanguagesManager.getDefaultLocaleShort()
				+ LanguagePickerPreferences;
	}

	public static void downgradePro() {
		saveBoolean(IS_PRO, false);
	}

	public static void setPurchased() {
		saveBoolean(IS_PRO, true);
	}

	/**
	 * Stores an absolute expiry time; isProVersion treats the app as pro while the current time is
	 * before it.
	 */
	public static void set24HourUpgrade() {
		saveLong(TwentyFourHourUpgradeInMillis,
				System.currentTimeMillis() + TWENTY_FOUR_HOURS_IN_MILLIS);
	}

	/**
	 * The context is replaced on every call, but the file is opened only once, so the first call
	 * fixes its locale-based name.
	 */
	public static void initialize(Context activity) {

		TranslatorPreferences.activity = activity;

		if (settings == null) {
			createSharedPreferences();
		}
	}

	public static boolean isProVersion() {

		boolean isPro = false;

		// This package is always pro, without reading any stored value.
		if (Utilities.PACKAGE_NAME
				.equals("com.fenbevan.android.translator.enes.b")) {

			isPro = true;

		} else {

			isPro = settings.getBoolean(IS_PRO, false);

			if (!isPro) {

				// A missing expiry reads as 0, which any current time exceeds, so having no
				// upgrade means not pro.
				long millisLeft = settings.getLong(
						TwentyFourHourUpgradeInMillis, 0);

				isPro = System.currentTimeMillis() < millisLeft;
			}
		}

		return isPro;
	}

	public static float getPlaybackSpeed() {

		return getFloat(PLAYBACK_SPEED, 1.0f);
	}

	public static void setPlaybackSpeed(float speed) {

		saveFloat(PLAYBACK_SPEED, speed);
	}

	public static float getPlaybackVolume() {

		return getFloat(PLAYBACK_VOLUME, 1.0f);
	}

	public static void setPlaybackVolume(float volume) {

		saveFloat(PLAYBACK_VOLUME, volume);
	}

	public static int getTextBackgroundColor() {

		// Defaults here are a transparent background, white text below, and 1.0f for playback
		// speed and volume above.
		return getInt("textBackgroundColor", Color.TRANSPARENT);
	}

	public static void setTextBackgroundColor(int color) {

		saveInt("textBackgroundColor", color);
	}

	public static int getTextColor() {

		return getInt("textColor", Color.WHITE);
	}

	public static void setTextColor(int color) {

		saveInt("textColor", color);
	}

	public static String getPreferencesTag() {

		return "gf.translator.en." + LanguagesManager.getDefaultLocaleShort();
	}

	private static void createSharedPreferences() {

		if (settings == null) {
			settings = activity.getSharedPreferences(
					getPreferencesTag(), Context.MODE_PRIVATE);
		}
	}

	public static void saveFloat(String name, float value) {

		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(name, value);
		// commit writes to disk before returning; its success result is ignored, as in every save
		// method here.
		editor.commit();
	}

	public static float getFloat(String name, float defaultValue) {

		return settings.getFloat(name, defaultValue);
	}

	public static void saveString(final String STRING_NAME,
			final String STRING_VALUE) {

		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(STRING_NAME, STRING_VALUE);
		editor.commit();
	}

	public static void saveLong(final String NAME, final long LONG_VALUE) {

		final SharedPreferences.Editor editor = settings.edit();
		editor.putLong(NAME, LONG_VALUE);
		editor.commit();
	}

	public static long getLong(final String NAME, final long DEFAULT_VALUE) {

		return settings.getLong(NAME, DEFAULT_VALUE);
	}

	public static void saveBoolean(final String NAME,
			final boolean NAME_VALUE) {

		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NAME, NAME_VALUE);
		editor.commit();
	}

	public static void saveInt(final String STRING_NAME, final int INT_VALUE) {

		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(STRING_NAME, INT_VALUE);
		editor.commit();
	}

	public static String getString(final String STRING_NAME,
			final String DEFAULT_STRING) {

		return settings.getString(STRING_NAME, DEFAULT_STRING);
	}

	public static boolean getBoolean(final String BOOLEAN_NAME,
			final boolean DEFAULT_BOOLEAN_VALUE) {

		return settings.getBoolean(BOOLEAN_NAME, DEFAULT_BOOLEAN_VALUE);
	}

	public static int getInt(final String INT_NAME, final int DEFAULT_INT_VALUE) {

		return settings.getInt(INT_NAME, DEFAULT_INT_VALUE);
	}

	public static void printAllPreferences() {

		// print currently saved preferences (only for debugging)
		final Map<String, ?> map = settings.getAll();

		// Besides this class's file, opens the history and favorites files by name and snapshots
		// all three with getAll.
		final SharedPreferences sharedPrefs1 = activity
				.getSharedPreferences(HistoryManager.PREF_FILE_NAME_HISTORY,
						Context.MODE_PRIVATE);

		final Map<String, ?> map1 = sharedPrefs1.getAll();

		final String PREFS_NAME_FAVORITES = "translator_favorites";

		final SharedPreferences sharedPrefs2 = activity
				.getSharedPreferences(PREFS_NAME_FAVORITES,
						Context.MODE_PRIVATE);

		final Map<String, ?> map2 = sharedPrefs2.getAll();

		// debug is initialised to false and never assigned in this class, so the files are read
		// but nothing is printed.
		if (debug) {
			System.err.println("##### TranslatorPreferences: map = " + map);
		}

		if (debug) {
			System.err.println("##### TranslatorPreferences: map1 = " + map1);
		}

		if (debug) {
			System.err.println("##### TranslatorPreferences: map2 = " + map2);
		}

		for (final Map.Entry<String, ?> entry : map.entrySet()) {

			final String key = entry.getKey();
			final Object value = entry.getValue();

			if (debug) {
				System.err.println("##### TranslatorPreferences: key, value = "
								+ key + ": " + value.toString());
			}
		}
	}
}
