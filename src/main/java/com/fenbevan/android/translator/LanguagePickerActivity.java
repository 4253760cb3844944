/*
 * Shows a searchable list of language names for picking a language. Languages the user picked
 * before come first, ordered by how often they were picked, followed by every language in
 * alphabetical order. Pick counts live in a static map loaded from a private preferences file when
 * the view is built; each click increments a count and the whole map is written back. A click also
 * looks up the language code, hands code, name and the fromORTo argument to Main.THIS, and pops
 * this fragment off the back stack. Lookup tables and the list buffer are static and shared by
 * every instance.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevan.android.translator.util.TranslatorPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguagePickerActivity extends Fragment {
	static private LanguagePickerComparator languagePickerComparator = new LanguagePickerComparator();
	/**
	 * Reused buffer that getTtsArray clears and refills on each call.
	 */
	static private List list = new ArrayList();

	
	ListView lv;
	EditText searchBox;
	
	ArrayAdapter<String> adapter; 
	
	/**
	 * Cached lazily by getLanguagesMap or saveLanguagesMap, whichever runs first, under the name
	 * TranslatorPreferences returns.
	 */
	static private SharedPreferences _languagePickerPreferences;
	
	// maps language name to usage count
	static private Map<String, String> _languageCountMap;

	/**
	 * Sorted language names from translationLanguagesMap, filled once in the static block.
	 */
	static private List translationLanguageList = null;
	/**
	 * Holds the codes, not the names, of nativeNotSupportedMap, in HashMap iteration order rather
	 * than sorted.
	 */
	static public List nativeNotSupportedList = null;
	
	static private HashMap<String, String> nativeNotSupportedMap = new HashMap();
	static private HashMap<String, String> translationLanguagesMap = new HashMap();
	
	static {
		// Every name here also appears in translationLanguagesMap with the same code.
		nativeNotSupportedMap.put("Albanian", "sq");
		nativeNotSupportedMap.put("Bosnian", "bs");
		nativeNotSupportedMap.put("Catalan", "ca");
		nativeNotSupportedMap.put("Croatian", "hr");
		nativeNotSupportedMap.put("Czech", "cs");
		nativeNotSupportedMap.put("Latin", "la");
		nativeNotSupportedMap.put("Norwegian", "no");
		nativeNotSupportedMap.put("Serbian", "sr");
		nativeNotSupportedMap.put("Slovak", "sk");
		nativeNotSupportedMap.put("Swahili", "sw");
		nativeNotSupportedMap.put("Swedish", "sv");
		nativeNotSupportedMap.put("Tamil", "ta");
		nativeNotSupportedMap.put("Welsh", "cy");
		
		// Keys are the names shown in the list and used as usage-count keys; values are the codes
		// passed on when a name is picked.
		translationLanguagesMap.put("Afrikaans", "af");
		translationLanguagesMap.put("Albanian", "sq");
		translationLanguagesMap.put("Arabic", "ar");
		translationLanguagesMap.put("Armenian", "hy");
		translationLanguagesMap.put("Aurebesh", "qab");
		translationLanguagesMap.put("Azerbaijani", "az");
		translationLanguagesMap.put("Basque", "eu");
		translationLanguagesMap.put("Belarusian", "be");
		translationLanguagesMap.put("Bengali", "bn");
		translationLanguagesMap.put("Bosnian", "bs");
		translationLanguagesMap.put("Bulgarian", "bg");
		translationLanguagesMap.put("Catalan", "ca");
		translationLanguagesMap.put("Cebuano", "ceb");
		translationLanguagesMap.put("Chichewa", "ny");
		translationLanguagesMap.put("Chinese Simple", "zh-CN");
		translationLanguagesMap.put("Chinese Trad.", "zh-TW");
		translationLanguagesMap.put("Chinese Pinyin", "zh-pinyin");
		translationLanguagesMap.put("Croatian", "hr");
		translationLanguagesMap.put("Czech", "cs");
		translationLanguagesMap.put("Danish", "da");
		translationLanguagesMap.put("Dutch", "nl");
		translationLanguagesMap.put("English", "en");
		translationLanguagesMap.put("Esperanto", "eo");
		translationLanguagesMap.put("Estonian", "et");
		translationLanguagesMap.put("Filipino", "tl");
		translationLanguagesMap.put("Finnish", "fi");
		translationLanguagesMap.put("French", "fr");
		translationLanguagesMap.put("Galician", "gl");
		translationLanguagesMap.put("Georgian", "ka");
		translationLanguagesMap.put("German", "de");
		translationLanguagesMap.put("Greek", "el");
		translationLanguagesMap.put("Gujarati", "gu");
		translationLanguagesMap.put("Haitian Creole", "ht");
		translationLanguagesMap.put("Hausa", "ha");
		translationLanguagesMap.put("Hebrew", "iw");
		translationLanguagesMap.put("Hindi", "hi");
		translationLanguagesMap.put("Hmong", "hmn");
		translationLanguagesMap.put("Hungarian", "hu");
		translationLanguagesMap.put("Icelandic", "is");
		translationLanguagesMap.put("Igbo", "ig");
		translationLanguagesMap.put("Indonesian", "id");
		translationLanguagesMap.put("Irish", "ga");
		translationLanguagesMap.put("Italian", "it");
		translationLanguagesMap.put("Japanese", "ja");
		translationLanguagesMap.put("Japanese-Hiragana", "ja-hiragana");
		translationLanguagesMap.put("Japanese-KataKana", "ja-katakana");
		translationLanguagesMap.put("Japanese-Romaji", "ja-romaji");
		translationLanguagesMap.put("Javanese", "jw");
		translationLanguagesMap.put("Kannada", "kn");
		translationLanguagesMap.put("Kazakh", "kk");
		translationLanguagesMap.put("Khmer", "km");
		translationLanguagesMap.put("Korean", "ko");
		translationLanguagesMap.put("Lao", "lo");
		translationLanguagesMap.put("Latin", "la");
		translationLanguagesMap.put("Latvian", "lv");
		translationLanguagesMap.put("Lithuanian", "lt");
		translationLanguagesMap.put("Macedonian", "mk");
		translationLanguagesMap.put("Malagasy", "mg");
		translationLanguagesMap.put("Malay", "ms");
		translationLanguagesMap.put("Malayalam", "ml");
		translationLanguagesMap.put("Maltese", "mt");
		translationLanguagesMap.put("Maori", "mi");
		translationLanguagesMap.put("Marathi", "mr");
		translationLanguagesMap.put("Mongolian", "mn");
		translationLanguagesMap.put("Myanmar/Burmese", "my");
		translationLanguagesMap.put("Nepali", "ne");
		translationLanguagesMap.put("Norwegian", "no");
		translationLanguagesMap.put("Persian", "fa");
		translationLanguagesMap.put("Polish", "pl");
		translationLanguagesMap.put("Portuguese", "pt");
		translationLanguagesMap.put("Punjabi", "pa");
		translationLanguagesMap.put("Romanian", "ro");
		translationLanguagesMap.put("Russian", "ru");
		translationLanguagesMap.put("Serbian", "sr");
		translationLanguagesMap.put("Sesotho", "st");
		translationLanguagesMap.put("Sinhala", "si");
		translationLanguagesMap.put("Slovak", "sk");
		translationLanguagesMap.put("Slovenian", "sl");
		translationLanguagesMap.put("Somali", "so");
		translationLanguagesMap.put("Spanish", "es");
		translationLanguagesMap.put("Sundanese", "su");
		translationLanguagesMap.put("Swahili", "sw");
		translationLanguagesMap.put("Swedish", "sv");
		translationLanguagesMap.put("Tajik", "tg");
		translationLanguagesMap.put("Tamil", "ta");
		translationLanguagesMap.put("Telugu", "te");
		translationLanguagesMap.put("Thai", "th");
		translationLanguagesMap.put("Turkish", "tr");
		translationLanguagesMap.put("Ukrainian", "uk");
		translationLanguagesMap.put("Urdu", "ur");
		translationLanguagesMap.put("Uzbek", "uz");
		translationLanguagesMap.put("Vietnamese", "vi");
		translationLanguagesMap.put("Welsh", "cy");
		translationLanguagesMap.put("Yiddish", "yi");
		translationLanguagesMap.put("Yoruba", "yo");
		translationLanguagesMap.put("Zulu", "zu");

		// Natural String order, e.g. Chinese Pinyin, then Chinese Simple, then Chinese Trad.
		translationLanguageList = new ArrayList(translationLanguagesMap.keySet());
		Collections.sort(translationLanguageList);

		nativeNotSupportedList = new ArrayList(nativeNotSupportedMap.values());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.language_picker, container, false);

		// Tells Main.THIS which side was picked and defaults to 0 when absent. getArguments must
		// be non-null, so the fragment needs an arguments bundle.
		final int fromORTo = getArguments().getInt("fromORTo", 0);
		
		// Must run before getTtsArray, which reads this map both for the recent section and inside
		// the comparator.
		_languageCountMap = getLanguagesMap(container.getContext());
		
		lv = (ListView) view.findViewById(R.id.listview);
		searchBox = (EditText) view.findViewById(R.id.list);
		
		FragmentActivity activity = getActivity();
		
		String[] ttsArray = getTtsArray();
		// The list is built once here, so counts changed by a click show only the next time the
		// view is created.
		adapter = new ArrayAdapter<String>(activity, R.layout.language, R.id.lang_list, ttsArray);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// getItem reads the filtered list, so the position matches what the user sees even
				// after searching.
				String langLongName = adapter.getItem(position);
				
				// The count is saved before the selection is passed on, so it persists even when
				// Main.THIS is null.
				updateLanguageUsageCount(container.getContext(), langLongName);
				// A name from the recent section maps to the same code as its alphabetical copy.
				String lang = translationLanguagesMap.get(langLongName);
				
				// When Main.THIS is null the pick is still counted and the picker still closes,
				// but no language is applied.
				if (Main.THIS != null) {
					Main.THIS.handleLanguageSelection(fromORTo, lang, langLongName);
				}
				
				// pop up this fragment out of stack
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				LanguagePickerActivity.this.adapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		return view;
	}
	
	/**
	 * Builds the list contents: names already used, ordered by the comparator, then the full
	 * alphabetical list, so a used language appears twice. Example: with counts German 5 and
	 * French 3, the list begins German, French, Afrikaans, Albanian.
	 */
	private static String[] getTtsArray() {
		List ttsRecentList = new ArrayList(_languageCountMap.keySet());
		Collections.sort(ttsRecentList, languagePickerComparator);
		
		list.clear();
		list.addAll(ttsRecentList);
		list.addAll(translationLanguageList);
		
		String[] ttsArray = (String[]) list.toArray(new String[list.size()]);
		return ttsArray;
	}
	
	/**
	 * Puts used languages first in descending count order, and orders any remaining names among
	 * themselves by name.
	 */
	private static class LanguagePickerComparator implements Comparator<String> {
		@Override
		public int compare(String lang1, String lang2) {
			int lang1Count = getLangCount(lang1);
			int lang2Count = getLangCount(lang2);
			
			if ((lang1Count > 0) && (lang2Count > 0)) { // if both languages used before, prioritize the one used more times
				// Descending: German 5 against French 3 gives 3 - 5 = -2, so German sorts first.
				// Equal counts return 0, and the stable Collections.sort keeps their key-set
				// order.
				return lang2Count - lang1Count;
			}
			else if (lang1Count > 0) { // if only one language used before, than take it on top
				return -1;
			}
			else if (lang2Count > 0) { // if only one language used before, than take it on top
				return 1;
			}
			
			// Reached only when neither count is positive, e.g. both stored values are
			// non-numeric.
			return lang1.compareTo(lang2);
		}
	}
	
	/**
	 * Returns null for a name not in translationLanguagesMap.
	 */
	public static String getLangCode(String langLongName) {
		return translationLanguagesMap.get(langLongName);
	}
	
	/**
	 * Missing names count as 0, and so do stored values that are not integers, after the stack
	 * trace is printed.
	 */
	private static int getLangCount(String langLongName) {
		int ret = 0;
		String countString = _languageCountMap.get(langLongName);
		if (countString == null) {
			return ret;
		}
		
		try {
			ret = Integer.parseInt(countString);	
		}
		catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		
		return ret; 
	}
	
	private void updateLanguageUsageCount(Context context, String langLongName) {
		int count = getLangCount(langLongName);
    	// Counts are held as strings: a first pick of Spanish reads 0 and stores "1".
    	_languageCountMap.put(langLongName, "" + (count + 1));
    	// Writes every entry of the map, not only the changed one.
    	saveLanguagesMap(context, _languageCountMap);
	}
	
	/**
	 * Converts each stored value with toString, so values of any preference type become strings.
	 * The returned map is a new copy, and changes reach storage only through saveLanguagesMap.
	 */
	public static Map<String,String> getLanguagesMap(Context context) {
		if (_languagePickerPreferences == null) {
			// The same lazy setup is repeated in saveLanguagesMap, so either method can run first.
			String preferencesName = TranslatorPreferences.getLanguagePickerPreferencesName();
			_languagePickerPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		}
		
		Map<String, String> ret = new HashMap<String, String>();
		Map<String, ?> tempMap = _languagePickerPreferences.getAll();
		for (Map.Entry<String, ?> entry : tempMap.entrySet()) {
			ret.put(entry.getKey(), entry.getValue().toString());
		}
		
		return ret;
	}
	
	public static void saveLanguagesMap(Context context, Map<String, String> languagesMap) {
		if (_languagePickerPreferences == null) {
			String preferencesName = TranslatorPreferences.getLanguagePickerPreferencesName();
			_languagePickerPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = _languagePickerPreferences.edit();

		// Only puts entries; keys present in the file but absent from the map are left untouched.
		for (Map.Entry<String, String> entry : languagesMap.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
	}
}
