/*
 * Preference screen for the offline dictionaries. On creation it stores default paths for the
 * dictionary directory and word list when none are saved, loads the shared preferences XML,
 * removes every top-level entry except the offline dictionary category, and fills the
 * default-dictionary list with the dictionaries found on the device.
 */
package com.fenbevan.android.translator.offline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.fenbevan.android.translator.R;

import java.util.List;

public class PreferenceActivity extends android.preference.PreferenceFragment
{
	static boolean prefsMightHaveChanged = false ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictionaryApplication application = DictionaryApplication.getInstance(getActivity()) ;
        
        //Setup defaults for the directory and word list settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only empty or missing values are replaced, so a path the user already chose is kept;
        // commit writes each default before the XML is loaded.
        if ( prefs.getString(getString(R.string.quickdicDirectoryKey), "").equals(""))
            prefs.edit().putString(getString(R.string.quickdicDirectoryKey), DictionaryApplication.getDictDir().getAbsolutePath()).commit() ;
        if ( prefs.getString(getString(R.string.wordListFileKey), "").equals(""))
            prefs.edit().putString(getString(R.string.wordListFileKey), application.getWordListFile().getAbsolutePath()).commit() ;

        addPreferencesFromResource(R.xml.preferences);
		// This screen keeps only the offline dictionary category.
		PreferenceScreen screen = getPreferenceScreen();
		// Walks from the end so removing an entry does not shift the indices still to be visited.
		for (int i = screen.getPreferenceCount() - 1; i >= 0; i--) {
			if (!"offline_dict_manager_category".equals(screen.getPreference(i).getKey())) {
				screen.removePreference(screen.getPreference(i));
			}
		}

		// The preference found by the defaultDicKey string must be a ListPreference, or the cast
		// fails.
		setDictionaryList((ListPreference) findPreference(
						getResources().getString(R.string.defaultDicKey)), application) ;
	}

	/** Lists the dictionaries on the device in the default dictionary setting. */
	public static void setDictionaryList(ListPreference defaultDic, DictionaryApplication application) {
		// Builds two parallel arrays: the displayed label is dictInfo and the stored value is
		// uncompressedFilename for the same index, so picking the second row saves the second
		// dictionary's file name.
		List<DictionaryInfo> dicts = application.getDictionariesOnDevice(null) ;
		CharSequence[] entries = new CharSequence[dicts.size()] ;
		CharSequence[] entryvalues = new CharSequence[dicts.size()] ;
		for (int i = 0; i < entries.length; i++) {
			entries[i] = dicts.get(i).dictInfo ;
			entryvalues[i] = dicts.get(i).uncompressedFilename ;
		}
		defaultDic.setEntries(entries) ;
		defaultDic.setEntryValues(entryvalues) ;
	}
}
