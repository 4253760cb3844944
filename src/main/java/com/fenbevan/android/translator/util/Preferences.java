/*
 * Settings screen built from the preferences XML resource. On create it either removes the offline
 * dictionary category or fills its dictionary list. It also fills the font list with fonts found
 * by scanning system font folders and reading each file's embedded name. While resumed it listens
 * for preference changes and copies each changed value into TranslatorPreferences. Depending on
 * the key it also starts or stops the daily alarm, refreshes summaries, and pushes font or locale
 * changes to the running Main instance. Static getters read the copied values back with the same
 * defaults the handler uses.
 */
package com.fenbevan.android.translator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.translator.offline.DictionaryApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String FONT_SIZE = "fontSize";
	public static final String FONT_PATH = "fontName";
	public static final String TEXT_COLOR = "textColor";
	public static final String TEXT_BACKGROUND_COLOR = "textBackgroundColor";
	public static final String APP_LANGUAGE = "appLanguage";
	public static final String REWARDS_KIIP = "rewardsKiip";
	private static final String WOTD_NOTIFICATION_ENABLED = "wotdNotificationEnabled";
	private static final String WOTD_NOTIFICATION_KEEP = "wotdNotificationKeep";
	private static final String ENTER_IS_NEWLINE = "enterIsNewLine";
	private static final String LISTEN_TEXT = "listenText";

	/**
	 * fontNames and fontPaths are parallel arrays, where index i of one matches index i of the
	 * other. They are static, so they are loaded once per process and shared by every instance of
	 * this screen.
	 */
	private static String[] fontNames;

	private static String[] fontPaths;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the handlers below, because they look preferences up by key in the
		// inflated hierarchy.
		addPreferencesFromResource(R.xml.preferences);

		// Update preferences
		handleAndroidVersion();
		handleFontList();

	}


	private void loadFonts() {
		// Once loaded the arrays are reused, so fonts added to the folders later are not seen
		// until the process restarts.
		if (fontNames == null) {
			ArrayList<String> fontPathsList = new ArrayList<String>();
			ArrayList<String> fontNamesList = new ArrayList<String>();

			HashMap<String, String> fonts = FontManager.enumerateFonts();
			// enumerateFonts returns null when no fonts were found
			if (fonts != null) {
				for (String path : fonts.keySet()) {
					fontPathsList.add(path);
					fontNamesList.add(fonts.get(path));        
				}
			}

			// With no fonts found, both arrays end up empty rather than null, so later loops over
			// them simply do nothing.
			fontNames = new String[fontNamesList.size()];
			fontNames = fontNamesList.toArray(fontNames);
			fontPaths = new String[fontPathsList.size()];
			fontPaths = fontPathsList.toArray(fontPaths);
		}
	}


	private void handleFontList() {
		// Load fonts
		loadFonts();
		String selectedFontPath = TranslatorPreferences.getString(FONT_PATH, "");
		// Gives null when the saved path is not among the scanned fonts, for example the ""
		// default, which leaves the summary blank.
		String selectedFontName = getFontNameForPath(selectedFontPath);
		ListPreference lp = (ListPreference)findPreference(FONT_PATH);
		// Entries show names and entry values store paths; their order matches because both lists
		// were filled in the same keySet loop.
		lp.setEntries(fontNames);
		lp.setEntryValues(fontPaths);
		lp.setValue(selectedFontPath);
		lp.setSummary(selectedFontName);
	}


	private String getFontNameForPath(String fontPath) {
		// Linear search that returns the name at the first matching index, or null when no path
		// matches.
		for (int i=0; i<fontPaths.length; i++) {
			if (fontPaths[i].equals(fontPath)) {
				return fontNames[i];
			}
		}
		return null;
	}

	private void handleAndroidVersion() {
		if (!Utilities.isOfflineDictionarySupported()) {
			// Remove offline dictionary manager when it is not supported
			PreferenceScreen preferenceScreen = getPreferenceScreen();
			PreferenceCategory preferenceGroup = (PreferenceCategory) findPreference("offline_dict_manager_category");
			// Removes the whole category, so every dictionary setting inside it disappears from
			// the screen.
			preferenceScreen.removePreference(preferenceGroup);
		} else {
			com.fenbevan.android.translator.offline.PreferenceActivity.setDictionaryList(
					(ListPreference) findPreference(getString(R.string.defaultDicKey)), DictionaryApplication.getInstance(this));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so changes are mirrored into
		// TranslatorPreferences only while this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		loadPreferences();
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each key is tested separately; a call carries one key, so at most one branch runs.
		if (WOTD_NOTIFICATION_ENABLED.equals(key)) {
			boolean wotdNotificationEnabled = sharedPreferences.getBoolean(WOTD_NOTIFICATION_ENABLED, true);
			TranslatorPreferences.saveBoolean(WOTD_NOTIFICATION_ENABLED, wotdNotificationEnabled);
			if (wotdNotificationEnabled) {
				AlarmService.startAlarm(this);
			} else {
				AlarmService.stopAlarm(this);
			}
		}
		
		if (WOTD_NOTIFICATION_KEEP.equals(key)) {
			boolean wotdNotificationKeep = sharedPreferences.getBoolean(WOTD_NOTIFICATION_KEEP, false);
			TranslatorPreferences.saveBoolean(WOTD_NOTIFICATION_KEEP, wotdNotificationKeep);
		}
		
		if (ENTER_IS_NEWLINE.equals(key)) {
			boolean enterIsNewLine = sharedPreferences.getBoolean(ENTER_IS_NEWLINE, false);
			TranslatorPreferences.saveBoolean(ENTER_IS_NEWLINE, enterIsNewLine);
		}

		if (LISTEN_TEXT.equals(key)) {
			boolean listenText = sharedPreferences.getBoolean(LISTEN_TEXT, false);
			TranslatorPreferences.saveBoolean(LISTEN_TEXT, listenText);
		}
		
		if (FONT_PATH.equals(key)) {
			String fontPath = sharedPreferences.getString(FONT_PATH, "");
			TranslatorPreferences.saveString(FONT_PATH, fontPath);
			ListPreference lp = (ListPreference)findPreference(FONT_PATH);
			lp.setSummary(getFontNameForPath(fontPath));
		}
		if (FONT_SIZE.equals(key)) {
			String val = sharedPreferences.getString(FONT_SIZE, "14");
			// Example: the value "18" becomes 18. A value that is not an integer string throws
			// NumberFormatException here.
			int fontSize = Integer.valueOf(val);
			TranslatorPreferences.saveInt(FONT_SIZE, fontSize);
			updateFontSize();
			// Main.THIS is null when no main screen instance is alive; then only the stored size
			// changes.
			if (Main.THIS != null) {
				Main.THIS.updateFonts();
			}
		}
		if (TEXT_COLOR.equals(key)) {
			int textColor = sharedPreferences.getInt(TEXT_COLOR, Color.WHITE);
			TranslatorPreferences.setTextColor(textColor);
		}
		if (TEXT_BACKGROUND_COLOR.equals(key)) {
			int textBackgroundColor = sharedPreferences.getInt(TEXT_BACKGROUND_COLOR, Color.TRANSPARENT);
			TranslatorPreferences.setTextBackgroundColor(textBackgroundColor);
		}
		if (APP_LANGUAGE.equals(key)) {
			String appLanguage = sharedPreferences.getString(APP_LANGUAGE, "English");
			TranslatorPreferences.saveString(APP_LANGUAGE, appLanguage);
			updateAppLanguage();
			if (Main.THIS != null) {
				Main.THIS.updateLocale();
				// The flag is set only when Main.THIS exists, alongside the direct locale update.
				Main.isLocaleChanged = true;
			}
		}	
	}


	public static boolean isWotdNotificationEnabled(Context context) {
		return TranslatorPreferences.getBoolean(WOTD_NOTIFICATION_ENABLED, true);
	}

	public static boolean isWotdNotificationKeep(Context context) {
		return TranslatorPreferences.getBoolean(WOTD_NOTIFICATION_KEEP, false);
	}

	public static boolean isEnterNewLine(Context context) {
		return TranslatorPreferences.getBoolean(ENTER_IS_NEWLINE, false);
	}
	
	public static boolean isListenTextEnabled(Context context) {
		return TranslatorPreferences.getBoolean(LISTEN_TEXT, false);
	}
	
	public void updateAppLanguage() {
		ListPreference listPreference = (ListPreference) findPreference(APP_LANGUAGE);
		// With nothing saved, the summary falls back to the device locale's display language, for
		// example "English".
		String language = TranslatorPreferences.getString(APP_LANGUAGE, null);
		if (language == null)
		{			
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			language = conf.locale.getDisplayLanguage();		    
		}
		listPreference.setSummary(language);

	}

	private void loadPreferences() {
		// Update preferences
		updateAppLanguage();
		updateFontSize();
	}


	private void updateFontSize() {
		ListPreference listPreference = (ListPreference) findPreference(FONT_SIZE);
		// Shows the human-readable label of the selected entry rather than its stored value.
		listPreference.setSummary(listPreference.getEntry());

	}

	/**
	 * Reads the display name embedded in a font file. It checks a 4-byte header value against two
	 * accepted values and reads the table count, skipping the three words that follow. It then
	 * walks the table directory to find one table by tag and searches that table's records for the
	 * first readable name. Any I/O error, or no matching record, gives null.
	 */
	static class TTFAnalyzer {
		/**
		 * Shared by the read helpers, so one analyzer must not be used from two threads at once;
		 * each call opens its own file and closes it in finally.
		 */
		private RandomAccessFile m_file = null;

		public String getTtfFontName(String fontFilename) {
			try {
				m_file = new RandomAccessFile(fontFilename, "r");

				int version = readDword();

				if (version != 0x74727565 && version != 0x00010000) {
					return null;
				}

				int numTables = readWord();

				readWord();
				readWord();
				readWord();

				// Each directory entry is four dwords: the tag, one skipped value, the table
				// offset and the table length.
				for (int i = 0; i < numTables; i++) {
					int tag = readDword();

					readDword();

					int offset = readDword();
					int length = readDword();

					if (tag == 0x6e616d65) {
						byte[] table = new byte[length];

						// The offset is absolute from the start of the file; a short read makes
						// read throw, which is caught and gives null.
						m_file.seek(offset);
						read(table);

						// The table's second word is the record count and its third is the base
						// offset for name strings.
						int count = getWord(table, 2);
						int string_offset = getWord(table, 4);

						for (int record = 0; record < count; record++) {
							/**
							 * Records start at byte 6 and are 12 bytes each. For example, record 2
							 * starts at byte 30, its id word is at 36, its length at 38 and its
							 * string offset at 40.
							 */
							int nameid_offset = record * 12 + 6;

							int platformID = getWord(table, nameid_offset);

							int nameid_value = getWord(table,
									nameid_offset + 6);

							if (nameid_value != 4 || platformID != 1) {
								continue;
							}

							int name_length = getWord(table, nameid_offset + 8);
							int name_offset = getWord(table, nameid_offset + 10) + string_offset;

							/**
							 * Bounds check keeps new String inside the table; the bytes are
							 * decoded with the platform default charset.
							 */
							if (name_offset >= 0
									&& name_offset + name_length < table.length) {
								return new String(table, name_offset, name_length);
							}
						}
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (m_file != null) m_file.close();
				} catch (IOException e) {
				}
			}
			return null;
		}

		private int readByte() throws IOException {
			return m_file.read() & 0xff;
		}

		private int readWord() throws IOException {
			int b1 = readByte();
			int b2 = readByte();

			// Big-endian: the bytes 0x01 then 0x02 give 0x0102, which is 258.
			return b1 << 8 | b2;
		}

		private int readDword() throws IOException {
			int b1 = readByte();
			int b2 = readByte();
			int b3 = readByte();
			int b4 = readByte();

			// Big-endian as well; a first byte of 0x80 or higher yields a negative int.
			return b1 << 24 | b2 << 16 | b3 << 8 | b4;
		}

		private void read(byte[] array) throws IOException {
			if (m_file.read(array) != array.length) {
				throw new IOException();
			}
		}

		private int getWord(byte[] array, int offset) {
			// Masking undoes Java's signed bytes; for example, the byte 0xF0 is -16 and becomes
			// 240.
			int b1 = array[offset] & 0xff;
			int b2 = array[offset + 1] & 0xff;

			return b1 << 8 | b2;
		}
	}

	public static class FontManager {
		/**
		 * Maps each font file's absolute path to its embedded name. Folders that do not exist or
		 * cannot be listed are skipped, as are files with no readable name. An empty result is
		 * returned as null.
		 */
		public static HashMap<String, String> enumerateFonts() {
			String[] fontdirs = { "/system/fonts", "/system/font", 
					"/data/fonts" };
			HashMap<String, String> fonts = new HashMap<String, String>();
			TTFAnalyzer analyzer = new TTFAnalyzer();
			for (String fontdir : fontdirs) {
				File dir = new File(fontdir);
				if (!dir.exists()) {
					continue;
				}
				File[] files = dir.listFiles();
				if (files == null) {
					continue;
				}
				for (File file : files) {
					String fontname = analyzer.getTtfFontName(file.getAbsolutePath());
					if (fontname != null) {
						fonts.put(file.getAbsolutePath(), fontname);
					}
				}	   
			}
			if (fonts.isEmpty()) {
				fonts = null;
			}
			return fonts;
		}
	}



}
