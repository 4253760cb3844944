/*
 * Shows one dictionary index as a scrolling list of tokens. onCreateView reads the file named in
 * the arguments and the requested index, fills the list, and sets the search text, whose watcher
 * moves the list on every change. Picking a row opens its HTML entry, and a result from that
 * screen puts a new word into the search box, so every jump goes through the same watcher.
 */
package com.fenbevan.android.translator.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.engine.Dictionary;
import com.fenbevan.android.translator.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one index of one dictionary file, with a search box that brings the list to the
 * typed word. Opened by IntentLauncher with the arguments C.DICT_FILE, C.INDEX_SHORT_NAME and
 * C.SEARCH_TOKEN; a row opens its entry in an HtmlDisplayActivity, whose followed link brings the
 * list to its word.
 */
public class DictionaryActivity extends Fragment {

	private File dictFile;
	/**
	 * Null when the file could not be read or lacks the index; the list and the watcher are then
	 * not set up.
	 */
	private Dictionary.Index index = null;
	private EditText searchText;
	private ListView rowList;

	private TextWatcher searchTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			jumpToWord(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dictionary, container, false);

		final Bundle bundle = getArguments();
		dictFile = new File(bundle.getString(C.DICT_FILE));
		final String indexShortName = bundle.getString(C.INDEX_SHORT_NAME);

		searchText = (EditText) view.findViewById(R.id.searchText);
		rowList = (ListView) view.findViewById(R.id.rowList);

		index = null;
		try {
			index = Dictionary.read(dictFile).getIndex(indexShortName);
		} catch (IOException e) {
			Utilities.logExceptionToFlurry("Exception-DictionaryActivity", dictFile.getName(), e);
			e.printStackTrace();
		}
		// The alert leaves an empty screen. Returning early keeps the watcher off, since
		// jumpToWord needs an index.
		if (index == null) {
			Utilities.showAlert(getActivity(), getString(R.string.offline_cannot_open_dictionary, dictFile.getName()), null);
			return view;
		}

		// Tokens are added in row order, so a list position is also an index into index.rows for
		// the click handler.
		final List<String> tokens = new ArrayList<String>();
		for (Dictionary.Row row : index.rows) {
			tokens.add(row.token);
		}
		rowList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, tokens));
		rowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showEntry(index.rows.get(position));
			}
		});

		// The watcher brings the list to this token, and to the text that a return to this screen
		// restores into the box.
		searchText.addTextChangedListener(searchTextWatcher);
		searchText.setText(bundle.getString(C.SEARCH_TOKEN));

		return view;
	}

	/**
	 * Brings the list to the row of the word, or to the nearest row when the index lacks it.
	 */
	private void jumpToWord(String word) {
		// A negative position leaves the list where it was.
		final int position = index.findRow(word);
		if (position >= 0) {
			rowList.setSelection(position);
		}
	}

	private void showEntry(Dictionary.Row row) {
		final Intent intent = new Intent(getActivity(), HtmlDisplayActivity.class);
		intent.putExtra(HtmlDisplayActivity.HTML, row.entry.html);
		// The result comes back through MainActivity, which passes results of requests started by
		// a fragment on to this fragment's onActivityResult.
		startActivityForResult(intent, 0);
	}

	/**
	 * A dictionary link followed in the entry returns its word: the list moves to it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Setting the text fires the watcher, which makes the jump. Other result codes, such
			// as a plain back, change nothing.
			searchText.setText(data.getStringExtra(C.SEARCH_TOKEN));
		}
	}
}
