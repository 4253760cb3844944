/*
 * Runs the translator's main screen as a support-library Fragment. It builds the layout, wires its
 * buttons and keeps one current Entry holding the source and target language codes, long names and
 * texts, saving language choices to preferences on every change. A translation is started through
 * TranslatorManager with this fragment. Results come back through updateTranslation and
 * updateRomanization, which post Runnables on _translationHandler so the views change on that
 * handler's thread. The static THIS and the static window size are shared state, and onCreateView
 * must finish before onResume because onResume reads the views and history managers it sets.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.billing.AndroidIAPListener;
import com.fenbevan.android.translator.billing.BillingHelper;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.translator.kiip.App;
import com.fenbevan.android.translator.language.SpeechRecognitionManager;
import com.fenbevan.android.translator.translator.Entry;
import com.fenbevan.android.translator.translator.TranslatorManager;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.LocationProvider;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.SharingUtilities;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Several steps read entry without a null check, so readSelectedLanguagesFromPrefs in initUI must
 * run before any button or resume handler does.
 */
public class Main extends Fragment {
	public static final boolean debug = false;
	public static final String USAGE_COUNT = "usageCount";
	public static final int MAX_USAGE_ALLOWED = 10;
	public static final String NOTIFICATION = "notification-widget";
	/**
	 * Set in onCreateView and read by updateTranslationRunnable, so it always refers to the
	 * instance whose view was created most recently.
	 */
	public static Main THIS;

	/**
	 * Static, so one manager is shared by every instance; initUI re-initialises it with the
	 * current activity each time a view is built.
	 */
	private static SpeechRecognitionManager speechRecognitionManager = new SpeechRecognitionManager();
	/**
	 * Only cleared here, in onActivityResult for the preferences request code.
	 */
	public static boolean isLocaleChanged = false;

	/**
	 * Replaced rather than edited whenever the source text changes (setSourceText,
	 * performTranslation) or a history item is picked, so a reference held elsewhere can go stale.
	 */
	public Entry entry = null;
	private HistoryManager _historyManager;
	private HistoryManager _favoritesManager;

	private Button speakButton = null;
	private Button listenButton = null;
	private Button listenSourceButton = null;
	private Button buttonLangFrom = null;
	private Button buttonLangTo = null;
	private Button buttonSwitchLang = null;
	private EditText _sourceEditView;
	private EditTextCursorWatcher _translatedEditView;

	// Used to automatically listen to translation after voice recognition
	private boolean _fromVoice;
	public static final int PREFERENCES_LOCALE_CHANGED = 12371;
	/**
	 * Request codes that onActivityResult uses to tell returning activities apart; 10001 is
	 * compared there as a literal for billing results.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	static final int HISTORY_REQUEST_CODE = 1235;
	private static final int HELP_REQUEST_CODE = 1236;
	static final int PREFERENCES_REQUEST_CODE = 1237;

	/**
	 * set of languages supporting TTS
	 */
	private static final String ttsLanguages = "af ar bs ca cs cy da de el en en eo es fi fr hi hr ht hu hy id is it ja ja-hiragana ja-katakana ja-romaji ko la lv mk nl no pl pt ro ru sk sq sr sv sw ta th tr vi zh zh-CN zh-pinyin zh-TW ";
	
	/**
	 * set of languages whose text is written right to left
	 */
	private static final String rToLLangues = "yi ar iw ur fa";

	/**
	 * Pixel size of the display, refreshed by checkWindowSize on view creation, configuration
	 * change and resume; setTextEditSize sizes both text boxes from the height.
	 */
	private static int windowHeight;
	public static int windowWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// THIS and the locale are set before inflating, so the inflated layout picks up strings in
		// the user's chosen app language.
		THIS = this;
		updateLocale();
		View v = inflater.inflate(R.layout.gfmain, container, false);
		initUI(v);
		return v;
	}

	/**
	 * Views are looked up first because every later step touches them, and the history managers
	 * are loaded last, before onResume needs them.
	 */
	private void initUI(View v) {
		_sourceEditView = (EditText) v.findViewById(R.id.text);
		_translatedEditView = (EditTextCursorWatcher) v.findViewById(R.id.translation);
		speakButton = (Button) v.findViewById(R.id.btnMic);
		listenButton = (Button) v.findViewById(R.id.btnListen);
		listenSourceButton = (Button) v.findViewById(R.id.btnListen_source);
		buttonLangFrom = (Button) v.findViewById(R.id.btnLangFrom);
		buttonLangTo = (Button) v.findViewById(R.id.btnLangTo);
		buttonSwitchLang = (Button) v.findViewById(R.id.btnLangFlip);

		checkWindowSize();
		speechRecognitionManager.init(getActivity());

		setupTextEdits();
		setupButtons(v);
		updateFonts();
		
		readSelectedLanguagesFromPrefs();
		handleLanguageUpdate();

		handleVersion(v);
		_historyManager = HistoryManager.getHistory(getActivity());
		_favoritesManager = HistoryManager.getFavorites(getActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		}
		// Whatever the orientation, the display is re-measured and both boxes resized, because
		// their height is a fixed share of the window height.
		checkWindowSize();
		setTextEditSize();
	}

	private void checkWindowSize() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		windowHeight = size.y;
		windowWidth = size.x;
	}

	private void setupTextEdits() {
		// TYPE_NULL keeps the keyboard from editing the translation, while selectable text still
		// lets the user copy from it.
		_translatedEditView.setInputType(InputType.TYPE_NULL);
		_translatedEditView.setSingleLine(false);
		_translatedEditView.setTextIsSelectable(true);

		int color = TranslatorPreferences.getTextBackgroundColor();
		_sourceEditView.setBackgroundColor(color);
		_translatedEditView.setBackgroundColor(color);

		color = TranslatorPreferences.getTextColor();
		_sourceEditView.setTextColor(color);
		_sourceEditView.setHintTextColor(color);
		_translatedEditView.setTextColor(color);
	}

	/**
	 * Called on every resume with the activity's intent. Overwriting EXTRA_TEXT with "" makes the
	 * next resume skip it, so shared text is translated only once. The value NOTIFICATION opens
	 * the word-of-the-day screen instead of translating. Optional langFrom/langTo extras are
	 * applied after setSourceText has replaced entry, so they land on the new Entry and are saved
	 * by handleLanguageUpdate before the translation starts.
	 */
	private void handleReceiptOfSharing(Intent intent) {
		String text = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
		if (!Utilities.isEmpty(text)) {
			if (NOTIFICATION.equals(text)) {
				getActivity().getIntent().putExtra(android.content.Intent.EXTRA_TEXT, "");
				handleWotd();
			} else {
				getActivity().getIntent().putExtra(android.content.Intent.EXTRA_TEXT, "");
				setSourceText(text);
				
				String langFrom = intent.getStringExtra("langFrom");
				if (!Utilities.isEmpty(langFrom)) {
					entry.setLangFrom(langFrom);
				}
				String langTo = intent.getStringExtra("langTo");
				if (!Utilities.isEmpty(langTo)) {
					entry.setLangTo(langTo);
				}
				handleLanguageUpdate();

				FlurryAgent.logEvent("translate-from-another-app");
				performTranslation();
			}
		}
	}

	private void handleVersion(View mainView) {
		// Only the free version sets up ads. Any exception is logged with the country code and
		// swallowed, so the screen still builds.
		if (!TranslatorPreferences.isProVersion()) {
			try {
				AdHandler.setupAdwhirl(getActivity(), mainView);
			} catch (Exception e) {
				Utilities.logExceptionToFlurry("Exception-Main-setupAdwhirl", LocationProvider.getCountryCode(getActivity()),
						e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    checkWindowSize();
		// Shared text is handled before the history selection, so a picked history item, which
		// runs last, wins if both are present.
		handleReceiptOfSharing(getActivity().getIntent());
		if (TranslatorPreferences.isProVersion()) {
			AdHandler.disableAds(getActivity());
		}
		setTextEditSize();
		handleHistoryDialogSelection();
	}

	private void setTextEditSize() {
		// Pro users get 28dp extra per box. For example, with a height of 1920 px at density 3
		// each box becomes 480 + 84 = 564 px, and at 1920 px without pro it is 480 px.
		int EXTRA_HEIGHT = 0;
		if (TranslatorPreferences.isProVersion()) {
			EXTRA_HEIGHT += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
		}
		_sourceEditView.getLayoutParams().height = windowHeight / 4 + EXTRA_HEIGHT;
		_translatedEditView.getLayoutParams().height = windowHeight / 4 + EXTRA_HEIGHT;
	}

	private void readSelectedLanguagesFromPrefs() {
		// Entry is built only when none exists, so rebuilding the view through detach/attach keeps
		// the current languages and texts.
		if (entry == null){
			entry = new Entry();
			// Defaults apply only when nothing is saved: the source falls back to English and the
			// target to the language of this package.
			entry.setLangFrom(TranslatorPreferences.getString("langFrom", "en"));
			entry.setLangTo(TranslatorPreferences.getString("langTo", LanguagesManager.getDefaultLocaleShort()));
			entry.setLangFromLong(TranslatorPreferences.getString("langFromLongName", "English"));
			entry.LangToLong = TranslatorPreferences.getString("langToLongName", LanguagesManager.getDefaultLangName());
		}
	}

	private void writeSelectedLanguagesToPrefs() {
		// The four keys mirror those read in readSelectedLanguagesFromPrefs; handleLanguageUpdate
		// calls this, so every language change is persisted.
		TranslatorPreferences.saveString("langFrom", entry.getLangFrom());
		TranslatorPreferences.saveString("langTo", entry.getLangTo());
		TranslatorPreferences.saveString("langFromLongName", entry.getLangFromLong());
		TranslatorPreferences.saveString("langToLongName", entry.LangToLong);
	}

	public void updateLocale() {
		// The stored value goes through LanguagePickerActivity.getLangCode first. A missing
		// preference or a null code leaves the locale untouched; otherwise both the resource
		// configuration and the JVM default Locale change.
		String locale = TranslatorPreferences.getString("appLanguage", null);
		if (locale != null) {
			locale = LanguagePickerActivity.getLangCode(locale);
			if (locale != null) {
				android.content.res.Resources res = getResources();
				Configuration conf = res.getConfiguration();
				conf.locale = new Locale(locale);
				Locale.setDefault(conf.locale);
				res.updateConfiguration(conf, res.getDisplayMetrics());
			}
		}
	}

	private void setupButtons(View v) {
		speakButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("speak");

				// Free-form recognition in the current source language; the result returns to
				// onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, entry.getLangFromForTranslation());
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.mic_speak, entry.getLangFromLongForTranslation()));
				startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
			}
		});

		v.findViewById(R.id.btnTranslate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("translate-button");
				hideKeyboard();
				performTranslation();
			}
		});

		v.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flurryMap is a shared map, so it is cleared first to keep keys from earlier
				// events out of this one.
				Utilities.flurryMap.clear();
				Utilities.flurryMap.put("text", entry.TranslatedText);
				FlurryAgent.logEvent("share-translation", Utilities.flurryMap);
				String translatedText = entry.TranslatedText;
				SharingUtilities.showShareOptionsDialog(getActivity(), "", translatedText);
			}
		});

		v.findViewById(R.id.btnHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToFavorites();
			}
		});
		
		Button buttonClearText = (Button) v.findViewById(R.id.btnClearText);
		buttonClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearText();
			}
		});
		
		buttonClearText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so Android also delivers the
				// ordinary click on release, which clears the text too.
				_historyManager.clear();
				showToast("history has been erased");
				return false;
			}
		});

		v.findViewById(R.id.btnWotd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleWotd();
			}
		});

		listenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("listen");
				listenTranslation();
			}
		});

		listenSourceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("listenSource");
				listenTranslationSource();
			}
		});

		buttonLangFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("pickLangFrom");
				showLanguagesDialog(0);
			}
		});

		buttonLangTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("pickLangTo");
				showLanguagesDialog(1); 
			}
		});

		buttonSwitchLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes and long names are swapped separately through temp; the switch event is
				// logged after the swap, so "from" holds the new source.
				String temp = entry.getLangFrom();
				entry.setLangFrom(entry.getLangTo());
				entry.setLangTo(temp);
				
				temp = entry.getLangFromLong();
				entry.setLangFromLong(entry.LangToLong);
				entry.LangToLong = temp;

				handleLanguageUpdate();
				Utilities.flurryMap.clear();
				Utilities.flurryMap.put("from", entry.getLangFromLong());
				Utilities.flurryMap.put("to", entry.LangToLong);
				FlurryAgent.logEvent("pickLangSwitch", Utilities.flurryMap);
			}
		});

		// Without the newline option the keyboard's Enter key shows a Translate action
		// (IME_ACTION_DONE) that hides the keyboard and translates.
		if (!Preferences.isEnterNewLine(getActivity())) {
			_sourceEditView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
			_sourceEditView.setHorizontallyScrolling(false);
			_sourceEditView.setLines(10);
			_sourceEditView.setImeActionLabel("Translate", EditorInfo.IME_ACTION_DONE);
			_sourceEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The event is logged for any editor action, but only DONE translates;
					// returning false for other actions leaves them to default handling.
					FlurryAgent.logEvent("translate-keyboard-go");
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						hideKeyboard();
						performTranslation();
						handled = true;
					}
					return handled;
				}
			});
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_sourceEditView.getWindowToken(), 0);
	}

	private void enableVoice() {
		speakButton.setVisibility(View.INVISIBLE); // Always hide it on language change; it'll only be shown if compatible
		speechRecognitionManager.checkForLanguage(new Locale(entry.getLangFromForTranslation()), speakButton);
	}

	/**
	 * Align text to the right for right-to-left languages, to the left otherwise.
	 */
	private void handleTextAlignment() {
		if (isRToLLanguage(entry.getLangFrom()))
			_sourceEditView.setGravity(Gravity.RIGHT);
		else
			_sourceEditView.setGravity(Gravity.LEFT);

		if (isRToLLanguage(entry.getLangTo()))
			_translatedEditView.setGravity(Gravity.RIGHT);
		else
			_translatedEditView.setGravity(Gravity.LEFT);
	}

	/**
	 * Handle TTS support on languages, if not supported, hide the button.
	 */
	private void enableTTS() {
		if (isTTS(entry.getLangTo()))
			listenButton.setVisibility(View.VISIBLE);
		else
			listenButton.setVisibility(View.INVISIBLE);

		if (isTTS(entry.getLangFrom()))
			listenSourceButton.setVisibility(View.VISIBLE);
		else
			listenSourceButton.setVisibility(View.INVISIBLE);
	}

	public static boolean isTTS(String lang) {
		// The space appended to the code requires a whole entry, so "ja" matches "ja " while
		// "pt-BR" finds no match; the list's trailing space lets its last code match too.
		return ttsLanguages.contains(lang + " ");
	}

	public static boolean isRToLLanguage(String lang) {
		// Plain substring test against the space-separated list, so "ur" or "iw" give true and
		// "en" gives false.
		return rToLLangues.contains(lang);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The first result is the recogniser's best match. _fromVoice makes
			// updateTranslationRunnable speak the translation once it arrives.
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			setSourceText(matches.get(0));
			_fromVoice = true;
			FlurryAgent.logEvent("translate-voice");
			performTranslation();
		}
		else if (requestCode == PREFERENCES_REQUEST_CODE) {
	        if (isLocaleChanged) {
	        	isLocaleChanged = false;
	        }
	        // onCreateView re-applies the settings changed there: locale, colours, Enter key, font.
	        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
		} else if (requestCode == 10001 && AndroidIAPListener.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		} else {
			// Reached by every other result, including a cancelled voice request or an unhandled
			// code 10001; pro users get ads turned off.
			if (TranslatorPreferences.isProVersion()) {
				AdHandler.disableAds(getActivity());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleHistoryDialogSelection() {
		// MainActivity sets HistoryIndex and HistoryOrFavorites; -1 in either means no pending
		// pick. A value of 0 picks history and anything else picks favorites.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity.HistoryIndex != -1 && mainActivity.HistoryOrFavorites != -1) {
			HistoryManager localHistoryManager = (mainActivity.HistoryOrFavorites == 0) ? _historyManager : _favoritesManager;
			entry = localHistoryManager.getEntry(mainActivity.HistoryIndex);
			_translatedEditView.setText(entry.TranslatedText + "\n" + entry.RomanizedToText);
			// Languages are restored before the source text is set directly on the view, so the
			// stored Entry keeps its translated fields instead of being replaced by setSourceText.
			handleLanguageUpdate();
			_sourceEditView.setText(entry.FromText);

			// Reset history; otherwise this gets called for all resumes.
			mainActivity.HistoryIndex = -1;
			mainActivity.HistoryOrFavorites = -1;
		}
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment.
	 */
	public final Handler _translationHandler = new Handler();

	private void listenTranslation() {
		// Playing the translation needs the network; without it the offline dialog is shown and
		// nothing is spoken.
		if (!Utilities.isNetworkAvailable(getActivity())) {
			showInternetDialog(getActivity());
			return;
		}
		if (!Utilities.isEmpty(entry.TranslatedText)) {
			showToast(getString(R.string.translator_working));
			GfAsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					// Media.speakText returns false on failure; the error toast is then shown only
					// while the fragment is still attached.
					if (!Media.speakText(entry.TranslatedText, entry.getLangTo(), App.getActivity()) && isAdded()) {
						showToast(getString(R.string.translator_error));
					}
				}
			});
		}
	}

	private void listenTranslationSource() {
		if (!Utilities.isNetworkAvailable(getActivity())) {
			showInternetDialog(getActivity());
			return;
		}
		if (!Utilities.isEmpty(entry.FromText)) {
			showToast(getString(R.string.translator_working));
			GfAsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					// Here isAdded is checked first, so nothing is spoken once the fragment has
					// been detached.
					if (isAdded() && !Media.speakText(entry.FromText, entry.getLangFrom(), getActivity())) {
						showToast(getString(R.string.translator_error));
					}
				}
			});
		}
	}

	/**
	 * Shared by both toast Runnables, which read it when they run, not when posted: showToast("a")
	 * then showToast("b") before the handler runs shows "b" twice.
	 */
	String _toastMessage = "";
	final Runnable showToast = new Runnable() {
		public void run() {
			Toast.makeText(getActivity(), _toastMessage, Toast.LENGTH_SHORT).show();
		}
	};

	final Runnable showToastLong = new Runnable() {
		public void run() {
			Toast.makeText(getActivity(), _toastMessage, Toast.LENGTH_LONG).show();
		}
	};

	public void showToast(String message) {
		_toastMessage = message;
		_translationHandler.post(showToast);
	}

	public void showToastLong(String message) {
		_toastMessage = message;
		_translationHandler.post(showToastLong);
	}

	/**
	 * Perform the translation
	 */
	public void performTranslation() {
		String textToTranslate = _sourceEditView.getText().toString();
		// An empty source box does nothing, not even the network check.
		if (!Utilities.isEmpty(textToTranslate)) {
			if (!Utilities.isNetworkAvailable(getActivity())) {
				showInternetDialog(getActivity());
				return;
			}
			
			// updateRomanization appends a romanized line to the source box; it is cut out so only
			// the original text is sent. For example, "привет\nprivet" with RomanizedFromText
			// "privet" becomes "привет\n".
			if (!Utilities.isEmpty(entry.RomanizedFromText)) {
				textToTranslate = textToTranslate.replace(entry.RomanizedFromText, ""); 
			}
			
			entry = new Entry(entry, textToTranslate);
			_translatedEditView.setText(getString(R.string.translator_working));

			// The timed event begun here is ended with the same name in updateTranslationRunnable
			// when the result is shown.
			FlurryAgent.logEvent(entry.getTranslationEventName(), true);
			TranslatorManager.performTranslation(this, entry);
			
			// Counted when the request is sent, whether or not a result arrives.
			incrementUsageCount();
		}
	}

	private void incrementUsageCount() {
		// Free version only. The count is read before incrementing, so prompts fall at counts 3
		// and 14, 21, 28 and so on; 7 is below MAX_USAGE_ALLOWED.
		if (!TranslatorPreferences.isProVersion()) {
			int usageCount = TranslatorPreferences.getInt(USAGE_COUNT, 0);
			if (usageCount == 3 || (usageCount >= MAX_USAGE_ALLOWED && usageCount % 7 == 0)) {
				// Whether the clock's millisecond value divides by 6 decides the prompt: an
				// upgrade alert when it does, an interstitial ad otherwise.
				if (System.currentTimeMillis() % 6 == 0) {
					String message = getString(R.string.message_usage_count, (usageCount));
					BillingHelper.showUpgradeAlert(getActivity(), message, true);
				} else {
					AdHandler.showInterstitial(getActivity());
				}
			}
			usageCount++;
			TranslatorPreferences.saveInt(USAGE_COUNT, usageCount);
		}
	}
	
	@SuppressWarnings("unused")
	private void showVideoAdAlert(final boolean showInAppUpgrade) {
		FlurryAgent.logEvent("VideoAlert");
		final String playVideo = "Help us keep the app free. Watch a 30 second video for NO ads for 10 minutes!";
		final String ok = "Watch";
		final String close = getString(R.string.close);
		final String upgrade = getString(R.string.upgrade);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(playVideo).setCancelable(true).setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				FlurryAgent.logEvent("VideoAlert-playVideo");
			}
		}).setNeutralButton(upgrade, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				FlurryAgent.logEvent("VideoAlert-upgrade");
				BillingHelper.getPaidApp(showInAppUpgrade, getActivity(), true);
			}
		});
		builder.setNegativeButton(close, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				FlurryAgent.logEvent("VideoAlert-dismiss");
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}


	public void updateTranslation(final String pTranslatedTextString, final String pRomanizationText, final String pTypoSuggestion) {
		// A missing Entry is created so the fields below always have a target; the Runnable reads
		// entry when it runs, not now.
		if (entry == null) {
			entry = new Entry();
		}
		entry.TranslatedText = pTranslatedTextString;
		entry.RomanizedToText = pRomanizationText;
		entry.TypoSuggestion = pTypoSuggestion;

		_translationHandler.post(updateTranslationRunnable);
	}
	
	public void updateRomanization(final String pRomanizationText) {
		// Romanization is shown only when both texts are non-empty and it differs from the source.
		// Both are trimmed and compared ignoring case.
		if (!Utilities.isEmpty(entry.FromText) && !Utilities.isEmpty(pRomanizationText) && !entry.FromText.trim().equalsIgnoreCase(pRomanizationText.trim())) {
			// Stored so performTranslation can strip this line from the source box before the next
			// request.
			entry.RomanizedFromText = pRomanizationText;
			_translationHandler.post(new Runnable() {
				@Override
				public void run() {
					_sourceEditView.setSingleLine(false);
					_sourceEditView.setText(entry.FromText + "\n" + entry.RomanizedFromText);
				}
			});
		}
	}

	private void handleOcr() {
	}

	private void clearText() {
		// setSourceText("") also replaces entry with one built from empty text.
		setSourceText("");
		_translatedEditView.setText("");
	}

	private final Runnable updateTranslationRunnable = new Runnable() {
		public void run() {
			// With the listen-text option the translation becomes clickable words, and the
			// romanization line is not shown in that branch.
			if (Preferences.isListenTextEnabled(THIS.getActivity())) {
				ClickableWords.init(_translatedEditView, entry.TranslatedText, entry.getLangTo(), getActivity(), _translatedEditView.getCurrentTextColor());
			}
			else if (!Utilities.isEmpty(entry.RomanizedToText)) {
				_translatedEditView.setText(entry.TranslatedText + "\n" + entry.RomanizedToText);
			} else {
				_translatedEditView.setText(entry.TranslatedText);
			}

			if (_fromVoice) {
				// The flag is cleared before speaking so one voice input plays the result once.
				_fromVoice = false;
				listenTranslation();
			}

			// handleTypos catches its own exceptions, so the history entry below is still saved
			// when the dialog fails.
			handleTypos();
			_historyManager.addNewEntry(entry);
			FlurryAgent.endTimedEvent(entry.getTranslationEventName(), entry.getTranslationEventMap(getActivity()));
			// A second "-slow" event is logged when urlFetchTime exceeds 5000.
			if (entry.urlFetchTime > 5000) {
				FlurryAgent.logEvent(entry.getTranslationEventName() + "-slow", entry.getTranslationEventMap(getActivity()));
			}
		}
	};

	protected void addToFavorites() {
		// An empty translation gives a long hint toast instead of saving.
		if (Utilities.isEmpty(entry.TranslatedText)) {
			showToastLong("Translate something to add to favorite..");
		} else {
			showToast("Added to favorites.");
			_favoritesManager.addNewEntry(entry);
		}
	}

	protected void handleLanguageUpdate() {
		// Every step reads entry, so entry must be non-null. Order: persist, relabel both buttons,
		// set speaker-button visibility, reset the mic, then set text alignment.
		writeSelectedLanguagesToPrefs();
		updateButtonLabel(buttonLangFrom, entry.getLangFromLong());
		updateButtonLabel(buttonLangTo, entry.LangToLong);
		enableTTS();
		enableVoice();
		handleTextAlignment();
	}
	
	private void showLanguagesDialog(final int fromORTo) {
		// fromORTo is 0 for the source language and 1 for the target; the picker receives the
		// matching current code. handleLanguageSelection takes the same flag.
		Fragment newFragment = new LanguagePickerActivity();
		Bundle args = new Bundle();
		args.putInt("fromORTo", fromORTo);
		args.putString("lang", (fromORTo == 0) ? entry.getLangFrom() : entry.getLangTo());
		newFragment.setArguments(args);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

		// Replace whatever is in the content_frame view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.content_frame, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	protected void handleLanguageSelection(final int fromORTo, final String lang, String langLongName) {
		// The label set here is set again by handleLanguageUpdate, which also saves the choice.
		if (fromORTo == 0) {
			entry.setLangFrom(lang);
			entry.setLangFromLong(langLongName);
			updateButtonLabel(buttonLangFrom, langLongName);
		} else {
			entry.setLangTo(lang);
			entry.LangToLong = langLongName;
			updateButtonLabel(buttonLangTo, langLongName);
		}
		handleLanguageUpdate();
	}

	private void updateButtonLabel(Button button, String langLongName) {
		// A null name leaves the button untouched.
		if (langLongName != null) {
			int len = langLongName.length();
			int dpWidth = 100;
			// Width by name length: up to 8 characters 100dp, 9 to 12 120dp, over 12 130dp.
			if (len > 8 && len <= 10) {
				dpWidth = 120;
			}
			if (len > 10 && len <= 12) {
				dpWidth = 120;
			}
			if (len > 12) {
				dpWidth = 130;
			}
			// dp is converted to pixels and rounded by adding 0.5 before truncation: "Portuguese"
			// (10 characters) at deviceScale 2.0 gives 240.5, so 240 px.
			int pixelWidth = (int) (dpWidth * MainActivity.deviceScale + 0.5f);
			RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) button.getLayoutParams();
			layoutParams.width = pixelWidth;
			button.setLayoutParams(layoutParams);
			button.setText(langLongName);
		}
	}

	private void handleWotd() {
		if (!TranslatorPreferences.isProVersion()) {
			int usageCount = TranslatorPreferences.getInt("WotdUsageCount", 1); // starting with 1 instead of 0, so first check can be skipped
			// The stored count is tested before incrementing, so the upgrade alert appears on the
			// 7th, 14th, 21st and later openings; the screen opens either way.
			if (usageCount % 7 == 0) {
				String message = getString(R.string.message_wotd_please_upgrade);
				BillingHelper.showUpgradeAlert(getActivity(), message, true);
			}
			usageCount++;
			TranslatorPreferences.saveInt("WotdUsageCount", usageCount);
		}
		
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment newFragment = new WordOfTheDay();
		// Replace whatever is in the content_frame view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.content_frame, newFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	public static void log(String message) {
	}

	public static void showInternetDialog(final Context context) {
		// Only a MainActivity context gets a dialog; any other context shows nothing.
		if (context instanceof MainActivity) {
			final MainActivity mainActivity = (MainActivity) context;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so the dialog closes only through one of its three buttons.
			builder.setCancelable(false);
			builder.setTitle("Internet required");

			LayoutInflater inflater = mainActivity.getLayoutInflater();

			View dialogView = inflater.inflate(R.layout.dialog_internet_required, null);
			builder.setView(dialogView);
			final AlertDialog alert = builder.create();
			dialogView.findViewById(R.id.dialogButtonOfflineDictionary).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					FlurryAgent.logEvent("no-internet-offline-dictionary");
					alert.dismiss();
					launchOfflineDictionary(mainActivity);
				}

			});

			dialogView.findViewById(R.id.dialogButtonSettings).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					FlurryAgent.logEvent("no-internet-settings");
					alert.dismiss();
					context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			});

			dialogView.findViewById(R.id.dialogButtonOK).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					FlurryAgent.logEvent("no-internet-close");
					alert.dismiss();
				}
			});

			// The dialog is not shown while the activity is finishing.
			if (!mainActivity.isFinishing()) {
				alert.show();
			}
		}
	}

	protected static void launchOfflineDictionary(MainActivity mainActivity) {
		// When offline dictionaries aren't supported an alert is shown; otherwise the activity is
		// asked to select item 2.
		if (!Utilities.isOfflineDictionarySupported()) {
			Utilities.showAlert(mainActivity, mainActivity.getString(R.string.dialog_android_version_is_too_old), null);
		} else {
			mainActivity.selectItem(2);
		}
	}

	public void updateFonts() {
		// setTextSize with one argument takes sp units, so the default is 14sp.
		int fontSize = TranslatorPreferences.getInt("fontSize", 14);
		_sourceEditView.setTextSize(fontSize);
		_translatedEditView.setTextSize(fontSize);

		String fontPath = TranslatorPreferences.getString("fontName", "");
		// An empty path keeps the default typeface; a file that fails to load is logged and the
		// default is kept.
		if (!Utilities.isEmpty(fontPath)) {
			try {
				Typeface face = Typeface.createFromFile(fontPath);
				_sourceEditView.setTypeface(face);
				_translatedEditView.setTypeface(face);
			} catch (Exception e) {
				Utilities.logExceptionToFlurry("font-name", fontPath, e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tags that may surround words in a typo suggestion; Html.fromHtml renders them in the dialog,
	 * and replaceTypoTranslation strips them.
	 */
	private static final String B_I = "<b><i>";
	private static final String B_I_END = "</i></b>";
	/**
	 * Retrieve the parse Typo suggestions and let user decide.
	 */
	public void handleTypos() {
		if (!Utilities.isEmpty(entry.TypoSuggestion)) {
			try {
				// The localized prefix and the suggestion are joined and shown as HTML; any
				// exception is logged so the caller's later steps still run.
				String message = getResources().getString(R.string.translation_did_you_mean) + entry.TypoSuggestion;
				showTypoDialog(message);
			} catch (Exception e) {
				Utilities.logExceptionToFlurry("handle-typos", "", e);
				e.printStackTrace();
			}
		}
	}

	private void showTypoDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Html.fromHtml(message)).setCancelable(true).setNegativeButton(getResources().getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				}).setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						replaceTypoTranslation();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The user decided to replace their translation with what we suggested.
	 */
	private void replaceTypoTranslation() {
		if (!Utilities.isEmpty(entry.TypoSuggestion)) {
			// Both tag strings are removed before the suggestion becomes source text and is
			// translated again.
			entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I, "");
			entry.TypoSuggestion = entry.TypoSuggestion.replace(B_I_END, "");
			setSourceText(entry.TypoSuggestion);
			FlurryAgent.logEvent("translate-fix-typo");
			performTranslation();
		}
	}
	
	public void setSourceText(final String text){
		// Null is ignored. The text is trimmed before the new Entry and the view receive it, so "
		// hola " becomes "hola".
		if (text != null) {
			String s = text.trim();
			entry = new Entry(entry, s);
			_sourceEditView.setText(s);
		}
	}
}
