/*
 * Supplies the widget's rows. onDataSetChanged loads the current word through WordManager and
 * turns it into a list of text lines, and the other callbacks serve those lines, one per
 * widget_row view. The list is swapped whole, so readers see either the old rows or the new ones.
 */
package com.fenbevan.android.flashcards.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.Utilities;
import com.fenbevan.android.wotd.Word;
import com.fenbevan.android.wotd.WordManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home-screen widget: today's word of the day in the pair chosen on the word of the
 * day screen, one field a row.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private Context context;

	/**
	 * Empty until onDataSetChanged runs, so the widget first shows its empty view.
	 */
	private List<String> rows = new ArrayList<String>();

	public WidgetRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
	}

	@Override
	public void onCreate() {
	}

	/**
	 * Runs on a binder thread, so the word may come from the network here. Called after onCreate
	 * and whenever WidgetProvider reports the data changed.
	 */
	@Override
	public void onDataSetChanged() {
		// Built aside and assigned at the end, so getCount and getViewAt never see a half-built
		// list.
		List<String> newRows = new ArrayList<String>();
		Word word = WordManager.getWord(context);
		if (word != null) {
			newRows.add(word.getLangFromWord());
			// Same form as the word of the day screen: "rom (type) date", or "(type) date".
			StringBuilder text = new StringBuilder("(").append(word.wordType).append(")");
			if (!Utilities.isEmpty(word.getLangFromWordRomanization())) {
				// Inserting the space and then the romanization at index 0 puts both in front:
				// with type "noun" and romanization "abc", "(noun)" becomes "abc (noun)".
				text.insert(0, " ");
				text.insert(0, word.getLangFromWordRomanization());
			}
			text.append(" ").append(word.date);
			newRows.add(text.toString());
			newRows.add(word.getLangToWord());
			newRows.add(word.getLangFromPhrase());
			// A word without a phrase romanization gives five rows; a word with one gives six.
			if (!Utilities.isEmpty(word.getLangFromPhraseRomanization()))
				newRows.add(word.getLangFromPhraseRomanization());
			newRows.add(word.getLangToPhrase());
		}
		rows = newRows;
	}

	@Override
	public void onDestroy() {
		rows.clear();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
		row.setTextViewText(R.id.widgetRowText, rows.get(position));
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
