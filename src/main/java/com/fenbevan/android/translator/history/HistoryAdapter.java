/*
 * Shows translation entries from a HistoryManager as list rows, either all entries or only those
 * whose manager indexes are in an optional index list, so a filtered view shows a subset.
 * getRealPosition turns each row position into a manager index, and count, items, ids and row
 * contents are all read from the manager through it. Each row's remove button carries its manager
 * index as a tag. A click on it removes that entry from the manager, drops the filter and
 * refreshes the list.
 */
package com.fenbevan.android.translator.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenbevan.android.translator.R;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	private HistoryManager _historyManager;
	private List<Integer>	_indexList;
	private Context		 _context;

	public HistoryAdapter (Context pContext, HistoryManager pHistoryManager, List<Integer> pIndexList) {
		// The array given to the superclass holds only nulls and only sets the initial size; the
		// overridden getters read the manager instead of this array.
		super(pContext, R.layout.history, new String[pIndexList == null ? pHistoryManager.getSize() : pIndexList.size()]);
		this._context = pContext;
		this._indexList = pIndexList;
		this._historyManager = pHistoryManager;
	}

	@Override
    public int getCount() {
		// With a filter, the count is the number of matching indexes: a filter matching 3 of 10
		// entries gives 3, and one matching none gives 0.
		return this._indexList != null ? this._indexList.size() : this._historyManager.getSize();
    }

	@Override
    public String getItem(int position) {
		position = getRealPosition(position);
		return this._historyManager.getEntry(position).TranslatedText;
    }

	@Override
    public long getItemId(int position) {
		// The id is the manager index rather than the row position, which lets the item click in
		// HistoryListView open the right entry.
		position = getRealPosition(position);
		return position;
    }
	/**
	 * With a non-empty index list, row 2 of [5, 9, 12] maps to entry 12; with a null or empty
	 * list, the row number is itself the index.
	 */
	private int getRealPosition(int position) {
		return (this._indexList != null && this._indexList.size() > 0) ? this._indexList.get(position) : position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_row, null);
		}

		position = getRealPosition(position);
		TextView tvTextToTranslate = (TextView)view.findViewById(R.id.item_name);
		tvTextToTranslate.setText(this._historyManager.getEntry(position).FromText);

		TextView tvTranslated = (TextView)view.findViewById(R.id.item_quantity);
		tvTranslated.setText(this._historyManager.getEntry(position).TranslatedText);

		final Button btnRemove = (Button) view.findViewById(R.id.btnRemove);
		// A focusable button inside a row would stop the ListView's item click from firing, so
		// focus is turned off here.
		btnRemove.setFocusableInTouchMode(false);
		btnRemove.setFocusable(false);
		btnRemove.setOnClickListener(this);
		// The tag holds the already mapped manager index, so onClick removes the entry that is
		// shown even while a filter is active.
		btnRemove.setTag(position);
		return view;
    }

	@Override
    public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		this._historyManager.remove(index);
		if (this._indexList != null) {
			// indices shifted, so the whole filtered list is dropped
			this._indexList = null;
		}
		// The count falls back to the manager's size because the index list is now null, so the
		// refresh shows every remaining entry.
		this.notifyDataSetChanged();
    }
}
