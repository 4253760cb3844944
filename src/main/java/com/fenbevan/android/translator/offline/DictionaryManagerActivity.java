/*
 * Lists the dictionaries on the device, each as its description followed by one button per index,
 * plus a button to the offline settings. onCreateView builds the layout and keeps its list and
 * empty-text views. onResume fills them from the dictionaries already known, then asks the
 * application to read the folder again and fills them once more when that finishes.
 * showDictionaries rebuilds the list from scratch each time, so calling it twice never duplicates
 * rows.
 */
package com.fenbevan.android.translator.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.util.IntentLauncher;

import java.io.File;
import java.util.List;

/**
 * The offline dictionary screen (drawer item 2): the dictionaries in DictionaryApplication.getDictDir(),
 * each with a button per index that opens it in a DictionaryActivity, and a button to the
 * offline dictionary settings.
 */
public class DictionaryManagerActivity extends Fragment {

	/**
	 * Kept as a field because showDictionaries empties and refills it on every resume.
	 */
	private LinearLayout dictionaryList;
	/**
	 * Shown only when there are no dictionaries; it names the folder that was searched.
	 */
	private TextView noDictionariesText;

	/**
	 * Static and needing only an Activity, so any code holding an Activity can reach the
	 * application object.
	 */
	public static DictionaryApplication getDictioanryApplication(Activity activity) {
		return DictionaryApplication.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.dictionary_manager, container, false);

		dictionaryList = (LinearLayout) view.findViewById(R.id.dictionaryList);
		noDictionariesText = (TextView) view.findViewById(R.id.noDictionariesText);

		view.findViewById(R.id.offlineSettingsButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getActivity() is the context here, since a fragment is not one itself.
				startActivity(new Intent(getActivity(), SettingsActivity.class));
			}
		});

		return view;
	}

	/**
	 * Shows the list as last read, then reads the folder again, since files or the folder setting
	 * may have changed meanwhile.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Held in a final local so the later callback can post to the UI thread even after the
		// fragment is detached, when getActivity() would return null.
		final Activity activity = getActivity();
		final DictionaryApplication application = getDictioanryApplication(activity);
		// Shows the list that is already known straight away, so the screen is not empty while the
		// folder is read again.
		showDictionaries(application.getDictionariesOnDevice(null));
		application.backgroundUpdateDictionaries(new Runnable() {
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The screen may have been left while the folder was read.
						if (isResumed()) {
							showDictionaries(application.getDictionariesOnDevice(null));
						}
					}
				});
			}
		});
	}

	private void showDictionaries(List<DictionaryInfo> dictionaries) {
		final File dictDir = DictionaryApplication.getDictDir();
		// Cleared first; without this each resume would add another copy of every row.
		dictionaryList.removeAllViews();
		// The message is set even when it will be hidden, so it always names the folder currently
		// in use.
		noDictionariesText.setText(getString(R.string.offline_no_dictionaries, dictDir.getAbsolutePath()));
		// Shown only for an empty list; with one or more dictionaries only the rows are visible.
		noDictionariesText.setVisibility(dictionaries.isEmpty() ? View.VISIBLE : View.GONE);

		for (DictionaryInfo dictionaryInfo : dictionaries) {
			final TextView name = new TextView(getActivity());
			name.setText(dictionaryInfo.dictInfo);
			dictionaryList.addView(name);

			// The header stores only the file's name, so it is joined to the current folder here.
			final File file = new File(dictDir, dictionaryInfo.uncompressedFilename);
			for (String shortName : dictionaryInfo.indexShortNames) {
				final Button indexButton = new Button(getActivity());
				indexButton.setText(shortName);
				// Each button gets its own file and index name; tapping it hands the fragment, the
				// file and the name to IntentLauncher.
				indexButton.setOnClickListener(new IntentLauncher(this, file, shortName, ""));
				dictionaryList.addView(indexButton);
			}
		}
	}

	/**
	 * Hosts the offline settings: offline.PreferenceActivity is a framework PreferenceFragment, which
	 * the support fragments' content frame cannot hold, so it gets an activity of its own.
	 */
	public static class SettingsActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// After a restart the fragment manager brings the fragment back by itself.
			if (savedInstanceState == null) {
				// The fragment fills android.R.id.content, because the activity sets no layout of
				// its own.
				getFragmentManager().beginTransaction()
						.replace(android.R.id.content, new PreferenceActivity()).commit();
			}
		}
	}
}
