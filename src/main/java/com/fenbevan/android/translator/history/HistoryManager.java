/*
 * Keeps an in-memory list of translation entries, newest first, capped at MAX_SIZE and free of
 * repeated source texts, and mirrors it into a SharedPreferences file. Two lazily created
 * instances exist, one for history and one for favorites, and each has its own preferences file
 * name and is loaded on first request. Every change updates entryList and uniqueTracker together,
 * then hands saveHistoryWorker to GfAsyncTask.execute, which rewrites the size and each entry's
 * fields under indexed keys. The workers and the public methods lock the same instance, so a save
 * or load does not interleave with a change.
 */
package com.fenbevan.android.translator.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbevan.android.translator.translator.Entry;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HistoryManager {
	/**
	 * Once an add pushes the list past this cap, the oldest entry is evicted.
	 */
	private static final int MAX_SIZE = 100;
	private static final String SIZE = "size";
	private static final String HISTORY_VALUES_TEXT = "HISTORY_VALUES_TEXT";
	private static final String HISTORY_VALUES_TRANSLATED = "HISTORY_VALUES_TRANSLATED";
	private static final String HISTORY_VALUES_ROMANIZED_FROM = "HISTORY_VALUES_ROMANIZED_FROM";
	private static final String HISTORY_VALUES_ROMANIZED = "HISTORY_VALUES_ROMANIZED";
	private static final String HISTORY_VALUES_LANGFROM = "HISTORY_VALUES_LANGFROM";
	private static final String HISTORY_VALUES_LANGFROMLONG = "HISTORY_VALUES_LANGFROMLONG";
	private static final String HISTORY_VALUES_LANGTO = "HISTORY_VALUES_LANGTO";
	private static final String HISTORY_VALUES_LANGTOLONG = "HISTORY_VALUES_LANGTOLONG";
	private Context _context;
	private ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static final String PREF_FILE_NAME_HISTORY = null;
	public static final String PREF_FILE_NAME_FAVORITES = "translator_favorites";

	/**
	 * Shared instances created on first request; each keeps the Context given to that first call.
	 */
	private static HistoryManager historyManager = null;
	private static HistoryManager favoritesManager = null;

	private String preferencesFileName = null;

	// For faster duplicate detection
	private Set<String> uniqueTracker = new HashSet<String>();

	private HistoryManager(Context pContext) {
		this._context = pContext;
	}

	public synchronized void clear() {
		this.entryList.clear();
		this.uniqueTracker.clear();
		// Writes a size of 0. The loader reads only up to the stored size, so the old entry keys
		// are ignored afterwards.
		saveHistory();
	}

	/**
	 * Adds a new entry to the front of the history.
	 * Entries with empty text or with a source text already present are ignored.
	 */
	public synchronized void addNewEntry(Entry entry) {
		// valid check
		if (Utilities.isEmpty(entry.FromText) ||
			Utilities.isEmpty(entry.TranslatedText) ||
			this.uniqueTracker.contains(entry.FromText)) {
			return;
		}
		// Duplicates are judged by source text alone, so the same text with a different
		// translation is still rejected.
		this.uniqueTracker.add(entry.FromText);

		// Index 0 is the newest entry; rows and saved keys follow this order.
		this.entryList.add(0, entry);

		final int size = this.entryList.size();
		// For example, adding to a full list of 100 gives 101, and the entry at index 100 is
		// dropped along with its source text from the tracker, leaving 100.
		if (size > MAX_SIZE) {
			// toss last entry
			this.uniqueTracker.remove(this.entryList.remove(size - 1).FromText);
		}
		saveHistory();
	}

	private void saveHistory() {
		GfAsyncTask.execute(new Runnable() {
		    public void run() {
		    	HistoryManager.this.saveHistoryWorker();
		    }
		});
	}

	private synchronized void saveHistoryWorker() {
		final SharedPreferences spr = this._context.getSharedPreferences(this.preferencesFileName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = spr.edit();

		final int size = this.entryList.size();
		// Stale keys for indexes at or beyond this size may remain from a larger earlier save, but
		// loadHistoryWorker reads only indexes below it.
		editor.putInt(SIZE, size);

		for (int k = 0; k < size; k++) {
			final Entry element = this.entryList.get(k);
			// Each key is the prefix plus the list index; for example, the fourth entry's source
			// text goes under HISTORY_VALUES_TEXT3.
			editor.putString(HISTORY_VALUES_TEXT + k, element.FromText);
			editor.putString(HISTORY_VALUES_TRANSLATED + k, element.TranslatedText);
			editor.putString(HISTORY_VALUES_ROMANIZED_FROM + k, element.RomanizedFromText);
			editor.putString(HISTORY_VALUES_ROMANIZED + k, element.RomanizedToText);
			editor.putString(HISTORY_VALUES_LANGFROM + k, element.getLangFrom());
			editor.putString(HISTORY_VALUES_LANGTO + k, element.getLangTo());
			editor.putString(HISTORY_VALUES_LANGFROMLONG + k, element.getLangFromLong());
			editor.putString(HISTORY_VALUES_LANGTOLONG + k, element.LangToLong);
		}
		// commit stores the values synchronously and returns only after the write finishes.
		editor.commit();
	}

	void loadHistory() {
		GfAsyncTask.execute(new Runnable() {
		    public void run() {
		    	HistoryManager.this.loadHistoryWorker();
		    }
		});
	}

	synchronized void loadHistoryWorker() {
		final SharedPreferences sp = this._context.getSharedPreferences(this.preferencesFileName, Context.MODE_PRIVATE);

		// A missing file or key gives 0, which leaves the list empty.
		final int size = sp.getInt(SIZE, 0);

		// Any entries held in memory are replaced by the stored ones, in stored order, so index 0
		// is again the newest.
		this.entryList.clear();

		for (int k = 0; k < size; k++) {
			final Entry entry = new Entry();
			entry.FromText = sp.getString(HISTORY_VALUES_TEXT + k, null);
			entry.TranslatedText = sp.getString(HISTORY_VALUES_TRANSLATED + k, null);

			entry.RomanizedFromText = sp.getString(HISTORY_VALUES_ROMANIZED_FROM + k, null);

			entry.RomanizedToText = sp.getString(HISTORY_VALUES_ROMANIZED + k, null);

			entry.setLangFrom(sp.getString(HISTORY_VALUES_LANGFROM + k, null));

			entry.setLangTo(sp.getString(HISTORY_VALUES_LANGTO + k, null));

			entry.setLangFromLong(sp.getString(HISTORY_VALUES_LANGFROMLONG + k, null));

			entry.LangToLong = sp.getString(HISTORY_VALUES_LANGTOLONG + k, null);

			this.entryList.add(entry);
			// Rebuilds duplicate detection from the loaded source texts, so later adds reject
			// texts that were already saved.
			this.uniqueTracker.add(entry.FromText);
		}
	}

	public synchronized Entry getEntry(int position) {
		return this.entryList.get(position);
	}

	public synchronized int getSize() {
		return this.entryList == null ? 0 : this.entryList.size();
	}

	public synchronized void remove(int index) {
		// An index at or past the end is ignored, and nothing is saved in that case.
		if (index < this.entryList.size()) {
			final Entry removed = this.entryList.remove(index);
			this.uniqueTracker.remove(removed.FromText);
			saveHistory();
		}
	}

	/**
	 * The first call creates the instance and starts its load; later calls return the same
	 * instance and ignore their Context.
	 */
	public static HistoryManager getHistory(Context pContext) {
		if (historyManager == null) {
			historyManager = new HistoryManager(pContext);
			historyManager.preferencesFileName = PREF_FILE_NAME_HISTORY;
			historyManager.loadHistory();
		}
		return historyManager;
	}

	public static HistoryManager getFavorites(Context pContext) {
		if (favoritesManager == null) {
			favoritesManager = new HistoryManager(pContext);
			favoritesManager.preferencesFileName = PREF_FILE_NAME_FAVORITES;
			favoritesManager.loadHistory();
		}
		return favoritesManager;
	}
}
