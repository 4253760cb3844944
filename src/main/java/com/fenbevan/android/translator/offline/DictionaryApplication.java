/*
 * Finds and lists the offline dictionaries. One shared instance holds the application context. The
 * folder comes from a setting or from the app's own storage, and the list of readable .quickdic
 * files in it is built on first use or on demand in the background, then cached. Callers get the
 * cached entries added to their own lists.
 */
package com.fenbevan.android.translator.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.engine.Dictionary;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dictionary files on the device. getInstance must be called once before the static
 * getDictDir.
 */
public class DictionaryApplication {
	static final String LOG = "DictionaryApplication";
	private static final String DICTIONARY_EXTENSION = ".quickdic";
	private static final String WORD_LIST_FILE_NAME = "wordList.txt";

	private static DictionaryApplication instance;

	private final Context context;
	/** Null until the folder is first read. */
	private List<DictionaryInfo> dictionariesOnDevice = null;

	private DictionaryApplication(Context context) {
		this.context = context;
	}

	public static synchronized DictionaryApplication getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the singleton does not hold on to the
			// activity that created it.
			instance = new DictionaryApplication(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The folder holding the *.quickdic files: the quickdicDirectoryKey setting when it is set,
	 * else the app's external files folder, or its internal one when there is no external storage.
	 */
	public static File getDictDir() {
		final Context context = instance.context;
		final String dictDir = getPreferences(context).getString(context.getString(R.string.quickdicDirectoryKey), "");
		if (!Utilities.isEmpty(dictDir)) {
			return new File(dictDir);
		}
		final File externalDir = context.getExternalFilesDir(null);
		// getExternalFilesDir answers null when external storage is unavailable, which selects the
		// internal folder.
		return externalDir != null ? externalDir : context.getFilesDir();
	}

	/**
	 * The wordListFileKey setting when it is set, else wordList.txt in getDictDir().
	 */
	public File getWordListFile() {
		final String wordListFile = getPreferences(context).getString(context.getString(R.string.wordListFileKey), "");
		if (!Utilities.isEmpty(wordListFile)) {
			return new File(wordListFile);
		}
		return new File(getDictDir(), WORD_LIST_FILE_NAME);
	}

	/**
	 * Adds the dictionaries on the device, as last read from getDictDir(), to result (a new list
	 * when null) and returns it. The folder is read here the first time.
	 */
	public synchronized List<DictionaryInfo> getDictionariesOnDevice(List<DictionaryInfo> result) {
		if (result == null) {
			result = new ArrayList<DictionaryInfo>();
		}
		if (dictionariesOnDevice == null) {
			updateDictionaries();
		}
		// Entries are added rather than swapped in, so the caller's existing items stay ahead of
		// them and the cache list itself is not handed out.
		result.addAll(dictionariesOnDevice);
		return result;
	}

	/**
	 * Reads getDictDir() again on a background thread, then runs the runnable on that thread.
	 */
	public void backgroundUpdateDictionaries(final Runnable onUpdateFinished) {
		// onUpdateFinished runs on the worker thread, so a caller that touches views must post
		// back to the main thread.
		GfAsyncTask.execute(new Runnable() {
			public void run() {
				updateDictionaries();
				onUpdateFinished.run();
			}
		});
	}

	/**
	 * Files that are not dictionaries are logged and left out.
	 */
	private synchronized void updateDictionaries() {
		final List<DictionaryInfo> dictionaries = new ArrayList<DictionaryInfo>();
		final File[] files = getDictDir().listFiles();
		// listFiles returns null when the folder is missing or unreadable
		if (files != null) {
			// Sorting by path gives a steady order, for example a.quickdic before b.quickdic.
			Arrays.sort(files);
			for (File file : files) {
				// Only the extension is checked here; a file such as notes.txt is skipped without
				// being opened.
				if (!file.getName().endsWith(DICTIONARY_EXTENSION)) {
					continue;
				}
				try {
					dictionaries.add(Dictionary.getDictionaryInfo(file));
				} catch (IOException e) {
					Log.w(LOG, "Not a dictionary: " + file, e);
				}
			}
		}
		// The finished list is swapped in whole. The method holds the same lock as
		// getDictionariesOnDevice, so a reader waits for a scan in progress instead of seeing part
		// of it.
		dictionariesOnDevice = dictionaries;
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
