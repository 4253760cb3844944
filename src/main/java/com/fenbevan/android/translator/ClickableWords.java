/*
 * Turns text into a spannable in which each word segment found by a locale word BreakIterator
 * carries a WordSpan, then installs a link movement method so that taps reach the spans. A tap
 * runs Media.speakText for that word in the background.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenbevan.android.translator.util.GfAsyncTask;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * Shows text in a TextView with every word tappable; a tap speaks that word in the text's
 * language.
 */
public class ClickableWords {

	/**
	 * @param lang the language code of the text, as Media.speakText takes it
	 * @param color the colour of the words, or -1 to keep the view's own link colour
	 */
	public static void init(TextView view, String text, String lang, Activity activity, int color) {
		if (text == null) {
			// A null text shows as empty, with no spans.
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		// Words are found by the word rules of the text's language; a piece with no letter or
		// digit in it (spaces, punctuation) is not a word.
		BreakIterator words = BreakIterator.getWordInstance(new Locale(lang.split("-")[0]));
		words.setText(text);
		int start = words.first();
		// Each pass covers the segment between two neighbouring boundaries: "Hi, you" yields "Hi",
		// ",", " " and "you", and only "Hi" and "you" get spans.
		for (int end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
			String word = text.substring(start, end);
			if (hasLetterOrDigit(word)) {
				spannable.setSpan(new WordSpan(word, lang, activity, color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		view.setText(spannable, TextView.BufferType.SPANNABLE);
		// Without LinkMovementMethod the TextView does not pass taps on to ClickableSpan.onClick.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static boolean hasLetterOrDigit(String word) {
		for (int i = 0; i < word.length(); i++) {
			if (Character.isLetterOrDigit(word.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds what one tap needs: the word, its language, and the activity for Media.speakText.
	 */
	private static class WordSpan extends ClickableSpan {
		private final String word;
		private final String lang;
		private final Activity activity;
		private final int color;

		WordSpan(String word, String lang, Activity activity, int color) {
			this.word = word;
			this.lang = lang;
			this.activity = activity;
			this.color = color;
		}

		@Override
		public void onClick(View widget) {
			// Speech runs through GfAsyncTask, as the listen buttons do, since the audio may be
			// downloaded.
			GfAsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					Media.speakText(word, lang, activity);
				}
			});
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// super applies the paint's link colour and underline; a given colour then replaces
			// only the colour.
			super.updateDrawState(ds);
			if (color != -1) {
				ds.setColor(color);
			}
		}
	}
}
