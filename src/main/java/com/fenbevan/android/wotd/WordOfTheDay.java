/*
 * Shows a word of the day with its type, translation and example phrase for a chosen language
 * pair, with buttons to hear each text, step between days, share, report an error and pick the
 * languages. The language pair lives in static WordManager fields: the picker writes them, and
 * handleLanguageSelection saves them and reloads the word. displayWord fetches the word in a
 * GfAsyncTask and posts it through _handler, and displayWordWorker then fills the views. dateIndex
 * holds the day offset that the back and forward buttons change. onCreateView must call
 * setupButtons before animate, because the button fields are assigned there.
 */
package com.fenbevan.android.wotd;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.ClickableWords;
import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.Media;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.Resources;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.GfTTSUtil;
import com.fenbevan.android.translator.util.LocationProvider;
import com.fenbevan.android.translator.util.SharingUtilities;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class WordOfTheDay extends Fragment {
	/**
	 * Written by the background task in displayWord and read by the speak, share and report
	 * handlers. It stays null until a fetch returns a word.
	 */
	private Word word;
	/**
	 * Day offset passed to Utilities.getDateNDaysAgoString. It starts at 0, goBack lowers it by
	 * one and goForward raises it by one. The forward button is hidden at 0, so the buttons never
	 * take it above 0.
	 */
	private int dateIndex = 0;
	private Button buttonGoForward = null;
	private Button buttonGoBack = null;
	/**
	 * The showToast runnable reads this field when it runs, so if several messages are stored
	 * before it runs, only the last one is shown.
	 */
	String _toastMessage = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.wotd, container, false);
		
		// While this activity is in front, the hardware volume keys adjust the music stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		
		int h = d.getHeight();
		// Screens taller than 480 px get extra top padding.
		if (h > 480)
			applyVerticalOffset(view, h);
		
		// Must come before animate, which uses the back button stored by this call.
		setupButtons(view);

		AdHandler.setupAdwhirl_wotd(getActivity(), view);
		
		hideButtons(view);
		
		animate();
		
		displayWord(view);

		// Four seconds after the view is created, this counts one use and shows the tap hint only
		// while the stored count was 0 to 4, so only on the first five uses. The empty catch
		// covers calls such as getString, which throw IllegalStateException once the fragment is
		// detached.
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					int cnt = TranslatorPreferences.getInt("WotdUsageCount", 0);
					TranslatorPreferences.saveInt("WotdUsageCount", cnt + 1);
					
					if (cnt < 5) {
						if (isVisible())
							showToast(getString(R.string.tap_any_word));	
					}					
				} catch (IllegalStateException ex) {
					
				}
			}
		}, 4000);
		
		return view;
	}

	private void animate() {
		// The back button slides in from 100 px to the left, starting after 2 s and bouncing for 1
		// s.
		TranslateAnimation a = new TranslateAnimation(-100, 0, 0, 0);
		
		a.setInterpolator(new BounceInterpolator());
		a.setDuration(1000);
		a.setStartOffset(2000);
		buttonGoBack.startAnimation(a);
	}
	
	private void applyVerticalOffset(View view, int h) {
		// For example, a height of 800 px gives a top padding of 32 px.
		int offset = h/25;
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rootLayout);
		layout.setPadding(0, offset, 0, 0);
	}

	private void hideButtons(View view) {
		Button btnLF = (Button) view.findViewById(R.id.btnListenFnWord);
		Button btnLE = (Button) view.findViewById(R.id.btnListenEnWord);
		
		Button btnLFP = (Button) view.findViewById(R.id.btnListenFnPhrase);
		Button btnLEP = (Button) view.findViewById(R.id.btnListenEnPhrase);
		
		// Each pair of speaker buttons is visible only when Main.isTTS is true for its language.
		// INVISIBLE keeps the buttons' space in the layout.
		boolean fn = Main.isTTS(WordManager.langFrom);
		boolean en = Main.isTTS(WordManager.langTo);
		
		int vis = fn ? View.VISIBLE : View.INVISIBLE;
		btnLF.setVisibility(vis);
		btnLFP.setVisibility(vis);
		
		vis = en ? View.VISIBLE: View.INVISIBLE;
		btnLE.setVisibility(vis);
		btnLEP.setVisibility(vis);
	}

	private void setupButtons(final View view) {
		Button btnLF = (Button) view.findViewById(R.id.btnListenFnWord);
		Button btnLE = (Button) view.findViewById(R.id.btnListenEnWord);
		
		Button btnLFP = (Button) view.findViewById(R.id.btnListenFnPhrase);
		Button btnLEP = (Button) view.findViewById(R.id.btnListenEnPhrase);
		
		Button buttonShare = (Button) view.findViewById(R.id.btnShare);
		buttonGoBack = (Button) view.findViewById(R.id.btnGoback);
		
		buttonGoForward = (Button) view.findViewById(R.id.btnGoforward);
		// Hidden at the start because dateIndex begins at 0.
		buttonGoForward.setVisibility(View.INVISIBLE);
		
		btnLF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speech runs in a GfAsyncTask, so the click returns at once. The isAdded check
				// guards getString and getActivity after the fragment is detached. A false result
				// from Media.speakText shows a failure toast.
				GfAsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						FlurryAgent.logEvent("wotd-listen-fn");
						if (word != null && isAdded()) {
							showToast(getString(R.string.translator_working));
							boolean status = Media.speakText(word.getLangFromWord(), word.getLangFrom(), getActivity());
							if (!status)
								showToast(getResources().getString(R.string.translation_unable_to_play_audio));
						}
					}
				});
			}
		});
		
		btnLE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern as btnLF, speaking the langTo word in langTo.
				GfAsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						FlurryAgent.logEvent("wotd-listen-en");
						if (word != null && isAdded()) {
							showToast(getString(R.string.translator_working));
							boolean status = Media.speakText(word.getLangToWord(), word.getLangTo(), getActivity());
							if (!status)
								showToast(getResources().getString(R.string.translation_unable_to_play_audio));
						}
					}
				});
			}
		});
		
		btnLFP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern, speaking the langFrom phrase.
				GfAsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						FlurryAgent.logEvent("wotd-listen-fn-phrase");
						if (word != null && isAdded()) {
							showToast(getString(R.string.translator_working));
							boolean status = Media.speakText(word.getLangFromPhrase(), word.getLangFrom(), getActivity());
							if (!status)
								showToast(getResources().getString(R.string.translation_unable_to_play_audio));
						}
					}
				});
			}
		});
		
		btnLEP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern, speaking the langTo phrase.
				GfAsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						FlurryAgent.logEvent("wotd-listen-en-phrase");
						if (word != null && isAdded()) {
							showToast(getString(R.string.translator_working));
							boolean status = Media.speakText(word.getLangToPhrase(), word.getLangTo(), getActivity());
							if (!status)
								showToast(getResources().getString(R.string.translation_unable_to_play_audio));
						}
					}	
				});
			}
		});
		
		buttonGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("wotd-go-back");
				goBack(view);
			}
		});
		
		buttonGoForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("wotd-go-forward");
				goForward(view);
			}
		});
		
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("wotd-share");
				showShareOptionsDialog();
			}
		});
		
		// The btnDate button opens the language picker, and displayWordWorker sets its label to
		// langFromLongName.
		Button btnLanguageSelector = (Button) view.findViewById(R.id.btnDate);
		
		btnLanguageSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setupLanguageSelector(view);
			}
		});
		
		// One listener is shared by the report button and the report text.
		View.OnClickListener listner = new View.OnClickListener() {
			public void onClick(View v) {
				createErrorReport();
			}
		};
		Button btnReportError = (Button) view.findViewById(R.id.btnReportError);
		btnReportError.setOnClickListener(listner);

		TextView reportError = (TextView) view.findViewById(R.id.textReportError);
		reportError.setOnClickListener(listner);
	}

	private void createErrorReport() {
		// The report body is the word's details, or "Word is empty." when no word is loaded,
		// followed by the app info. It is sent by email with a screenshot of the activity.
		String report = Utilities.getAppInfoString();

		String s = "Word is empty.";
		if (word != null) {
			s = "\nWord: " + word.getLangFromWord() + "\nMeaning: " + word.getLangToWord() + 
			"\nPhrase: " + word.getLangFromPhrase() + "\ntranslation: " + word.getLangToPhrase() +
			"\nlang: " + word.getLangFrom() + " to " + word.getLangTo();
		}
		report = s + "\n\nMESSAGE: \n\n" + report;
		String subject = "Talking Translator/Dictionary - " + Utilities.APP_VERSION_NAME + " Daily Word - Error Report";
		Utilities.sendEmail(getActivity(), "support@mail.example", subject, report, Utilities.takeScreenshot(getActivity()));
	}

	private void goBack(View view) {
		updateDateIndex(-1);
		displayWord(view);
	}

	private void goForward(View view) {
		updateDateIndex(1);
		displayWord(view);
	}

	/**
	 * new Handler() binds to the looper of the thread that constructs the fragment. showToast and
	 * displayWord post through it so that work from background tasks reaches that thread.
	 */
	private final Handler _handler = new Handler();
	final Runnable showToast = new Runnable() {
		public void run() {
			try {
				// Any exception, such as one from a missing activity, is printed and dropped.
				Toast.makeText(getActivity(), _toastMessage, Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	void showToast(String message) {
		_toastMessage = message;
		_handler.post(showToast);
	}

	private void updateDateIndex(int i) {
		// Example: going back twice gives -2 and going forward once gives -1, and both show the
		// forward button. Going forward once more gives 0 and hides it.
		dateIndex += i;
		if (dateIndex == 0)
			buttonGoForward.setVisibility(View.INVISIBLE);
		else
			buttonGoForward.setVisibility(View.VISIBLE);
	}

	protected void handleLanguageSelection(final View view) {
		// Saves the chosen pair, redraws the word for it, updates speaker visibility, then calls
		// GfTTSUtil.getTtsEngine for each language.
		WordManager.saveWotdLang();
		
		displayWord(view);

		hideButtons(view);
		
		GfTTSUtil.getTtsEngine(WordManager.langFrom);
		GfTTSUtil.getTtsEngine(WordManager.langTo);
	}

	private void displayWord(final View view) {
		// Starts a timed "wotd" event carrying the language pair and both usage counts.
		// displayWordWorker ends it.
		Utilities.flurryMap.clear();
		Utilities.flurryMap.put("langFrom", WordManager.langFrom);
		Utilities.flurryMap.put("langTo", WordManager.langTo);
		int cnt = TranslatorPreferences.getInt("WotdUsageCount", 0);			
		Utilities.flurryMap.put("usageCountWotd", "" + cnt);
		cnt = TranslatorPreferences.getInt("usageCount", 0);
		Utilities.flurryMap.put("usageCountApp", "" + cnt);
		
		FlurryAgent.logEvent("wotd", Utilities.flurryMap, true);
		
		// The fetch runs in a GfAsyncTask and the result is posted to _handler to fill the views.
		// When getWord returns null nothing is posted, so the views keep their previous content.
		GfAsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				word = WordManager.getWord(getActivity(), Utilities.getDateNDaysAgoString(dateIndex));
				if (word != null) {
					_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							displayWordWorker(view);
						}
					}, 1);
				}
			}
		});
	}

	private void displayWordWorker(View view) {
		try {
			Button btnLang = (Button) view.findViewById(R.id.btnDate);
			btnLang.setText(WordManager.langFromLongName);

			final TextView fnWord = (TextView) view.findViewById(R.id.fnWord);
			final TextView fnWordType = (TextView) view.findViewById(R.id.fnWordType);
			final TextView enWord = (TextView) view.findViewById(R.id.enWord);
			final TextView fnPhrase = (TextView) view.findViewById(R.id.fnPhrase);
			final TextView fnPhraseRom = (TextView) view.findViewById(R.id.fnPhraseRomanization);		
			final TextView enPhrase = (TextView) view.findViewById(R.id.enPhrase);

			// The source word keeps its current text colour, while the other ClickableWords calls
			// pass -1.
			ClickableWords.init(fnWord, word.getLangFromWord(), word.getLangFrom(), getActivity(), fnWord.getCurrentTextColor());
			// Builds "<rom> (<type>) <date>". Example: romanization "abc", type "noun" and date
			// "d" give "abc (noun) d"; without romanization the result is "(noun) d".
			StringBuilder text = new StringBuilder("(").append(word.wordType).append(")");
			if (!Utilities.isEmpty(word.getLangFromWordRomanization())) {
				text.insert(0, " ");
				text.insert(0, word.getLangFromWordRomanization());
			}
			text.append(" ").append(word.date);
			fnWordType.setText(text);

			ClickableWords.init(enWord, word.getLangToWord(), word.getLangTo(), getActivity(), -1);

			// Cleared first so that a phrase without romanization shows nothing.
			fnPhraseRom.setText("");
			if (!Utilities.isEmpty(word.getLangFromPhraseRomanization())) {
				fnPhraseRom.setText(word.getLangFromPhraseRomanization());
			}
			else
				fnPhraseRom.setText("");

			ClickableWords.init(fnPhrase, word.getLangFromPhrase(), word.getLangFrom(), getActivity(), -1);
			ClickableWords.init(enPhrase, word.getLangToPhrase(), word.getLangTo(), getActivity(), -1);

		} catch (Exception e) {				
			// Any failure while filling the views is logged to Flurry with the stack trace and
			// country code and then swallowed, so the timed event below is still ended.
			Utilities.flurryMap.clear();
			Utilities.flurryMap.put("langFrom", WordManager.langFrom);
			Utilities.flurryMap.put("langTo", WordManager.langTo);

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);			
			Utilities.flurryMap.put("exception", sw.toString());
			Utilities.flurryMap.put("country", LocationProvider.getCountryCode(getActivity()));
			FlurryAgent.logEvent("Exception-WordOfTheDay-displayWordWorker", Utilities.flurryMap);

			e.printStackTrace();
		}

		FlurryAgent.endTimedEvent("wotd");
	}

	protected void showShareOptionsDialog() {
		if (word == null || Utilities.isEmpty(word.getLangFromWord())) {
			return;
		}

		// The share text is "word (type)", then the translation, the phrase and the translated
		// phrase, one per line.
		StringBuilder sb = new StringBuilder(word.getLangFromWord()).append(" (").append(word.wordType).append(")").append("\n").
		append(word.getLangToWord()).append("\n").append(word.getLangFromPhrase()).append("\n").
		append(word.getLangToPhrase()).append("\n");

		SharingUtilities.showShareOptionsDialog(getActivity(), word.getLangFromWord(), sb.toString());
	}

	/**
	 * Reused by every picker: both lists are cleared and refilled from WordManager.wotdLangList
	 * each time it opens.
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<String> options2Items = new ArrayList<String>();
	
	private void setupLanguageSelector(final View view) {
		// A new popup is created each time the picker opens. Both wheels list the same names,
		// preselected at the current from and to names, and the second wheel is labelled "TO".
		OptionsPopupWindow pwOptions = new OptionsPopupWindow(getActivity());
		
		options1Items.clear();
		options2Items.clear();
		options1Items.addAll(WordManager.wotdLangList);
		options2Items.addAll(WordManager.wotdLangList);
		
		// 二级联动效果
		pwOptions.setPicker(options1Items, options2Items, null, true);
		// 设置选择的二级单位
		pwOptions.setLabels("TO", "");
		
		// indexOf gives -1 when the current long name is not in wotdLangList, and that value is
		// passed to setSelectOptions unchanged.
		int from = WordManager.wotdLangList.indexOf(WordManager.langFromLongName); 
		int to = WordManager.wotdLangList.indexOf(WordManager.langToLongName); 
		pwOptions.setSelectOptions(from, to, 0);
		
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Indexes refer to the option lists, which match wotdLangList as it was when the
				// picker opened. Long names are mapped to language codes through wotdLanguages.
				WordManager.langFromLongName = options1Items.get(options1);
				WordManager.langToLongName = options2Items.get(option2);
				WordManager.langFrom = WordManager.wotdLanguages.get(WordManager.langFromLongName);
				WordManager.langTo = WordManager.wotdLanguages.get(WordManager.langToLongName);

				Utilities.flurryMap.clear();
				Utilities.flurryMap.put("langFrom", WordManager.langFrom);
				Utilities.flurryMap.put("langTo", WordManager.langTo);
				FlurryAgent.logEvent("wotd-lang", Utilities.flurryMap);
				
				handleLanguageSelection(view);
			}
		});
		// Shown at the bottom of the window that holds the fragment's view.
		pwOptions.showAtLocation(view, Gravity.BOTTOM , 0, 0);
		
		
	}
}
