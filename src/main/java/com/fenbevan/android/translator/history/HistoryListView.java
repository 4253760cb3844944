/*
 * Runs a fragment that lists either the translation history or the favorites, with a search box
 * above the list. The launch arguments choose the list kind, and setupHistoryManager binds the
 * matching HistoryManager singleton to an unfiltered HistoryAdapter. Each change to the search
 * text rebuilds arr_sort with the manager indexes of matching entries and installs a new adapter
 * over it. Tapping a row stores the entry's manager index and the list kind on MainActivity, then
 * asks it to show the main fragment.
 */
package com.fenbevan.android.translator.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.Utilities;

import java.util.ArrayList;

public class HistoryListView extends Fragment {
	/**
	 * Holds the manager indexes that match the current search text, in ascending order. The same
	 * list object is passed to every filtered adapter and is cleared and refilled on each text
	 * change.
	 */
	private ArrayList<Integer> arr_sort = new ArrayList<Integer>();
	private EditText filterText = null;
	private ListView list = null;
	private HistoryAdapter adapter = null;
	private HistoryManager _historyManager = null;
	public static final String HistoryOrFavorites = "historyOrFavorites";
	public static final String HistoryIndex = "historyIndex";
	/**
	 * A value of 0 means history; any other value means favorites. The value is passed on to
	 * MainActivity when a row is tapped.
	 */
	private int historyOrFavorites = 0;

	private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// The shared list is emptied first so that no indexes left over from the previous
        	// search text remain.
        	HistoryListView.this.arr_sort.clear();
            for(int i = 0; i < HistoryListView.this._historyManager.getSize(); i++) {
                String translationText = HistoryListView.this._historyManager.getEntry(i).FromText;
                // The match is a case-sensitive substring test. Empty text matches every entry, so
                // clearing the search box lists everything again.
                if (translationText.contains(s)) {
                    this.addUnique(i);
                }
                String translatedText = HistoryListView.this._historyManager.getEntry(i).TranslatedText;
                // The translated text is tested only when it is non-empty. addUnique stops an
                // entry that matches in both texts from being listed twice.
                if (!Utilities.isEmpty(translatedText))
                	if (translatedText.contains(s)) {
                		this.addUnique(i);
                	}
            }

            // A fresh adapter is built over the refilled list on every keystroke. If nothing
            // matched, its count is 0 and the list shows no rows.
            HistoryListView.this.adapter = new HistoryAdapter(HistoryListView.this.getActivity(), _historyManager, HistoryListView.this.arr_sort);
            HistoryListView.this.list.setAdapter(HistoryListView.this.adapter);
        }

        private void addUnique(int pIndex) {
        	if (!arr_sort.contains(pIndex)) {
        		arr_sort.add(pIndex);
        	}
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history, container, false);

		// Keeps the soft keyboard from opening by itself when the list appears.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.filterText = (EditText) view.findViewById(R.id.search_box);
		this.filterText.addTextChangedListener(this.filterTextWatcher);

		this.list = (ListView)view.findViewById(R.id.ListView01);
		this.list.setClickable(true);
		this.list.setTextFilterEnabled(true);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				final MainActivity mainActivity = (MainActivity)getActivity();
				// The adapter's item id is the entry's index in the history manager, so with a
				// filter the picked row still opens its own entry.
				mainActivity.HistoryIndex = (int) id;
				mainActivity.HistoryOrFavorites = HistoryListView.this.historyOrFavorites;
				mainActivity.previousDrawerIndex = -1;
				mainActivity.showMainFragment();
			}
		});

		final Bundle bundle = getArguments();
		// The fragment must be created with an arguments Bundle; getArguments() returns null
		// otherwise and this call would fail. A missing key falls back to 0, which means history.
		final int pHistoryOrFavorites = bundle.getInt(HistoryOrFavorites, 0);

		this.setupHistoryManager(pHistoryOrFavorites);

		return view;
	}

	/**
	 * Uses the list field, so it may run only after onCreateView has found the ListView. Calling
	 * it again switches list kinds and replaces any filtered adapter with an unfiltered one.
	 */
	public void setupHistoryManager(int pHistoryOrFavorites) {
		this.historyOrFavorites = pHistoryOrFavorites;
		if (pHistoryOrFavorites == 0) {
			this._historyManager = HistoryManager.getHistory(getActivity());
		} else {
			this._historyManager = HistoryManager.getFavorites(getActivity());
		}

		this.adapter = new HistoryAdapter(HistoryListView.this.getActivity(), this._historyManager, null);
		this.list.setAdapter(this.adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the watcher so that text changes no longer rebuild adapters once the fragment
		// is gone.
		this.filterText.removeTextChangedListener(this.filterTextWatcher);
	}
}
