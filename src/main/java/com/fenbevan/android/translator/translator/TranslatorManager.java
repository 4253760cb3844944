/*
 * Decides whether a request can be answered by local conversion between Japanese romaji, hiragana
 * and katakana, or between Chinese characters and pinyin, and falls back to
 * TranslationManager.performTranslation otherwise. isJapanese runs first, and isChinese runs only
 * when it returns false. Each returns true when it has shown a result itself or, in one Japanese
 * case, has already started the online request. Both may rewrite the entry's text or language
 * codes before the fallback, so the online request sees the converted input.
 */
package com.fenbevan.android.translator.translator;

import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.util.Utilities;

/**
 * @class TranslatorManager.java
 * handles Japanese kana/romaji and Chinese pinyin conversions locally before falling back to online translation
 */
public class TranslatorManager {
	public static final String ROMAJI = "ja-romaji";
	public static final String HIRAGANA = "ja-hiragana";
	public static final String KATAKANA = "ja-katakana";
	
	public static void performTranslation(Main main, Entry entry) {
		if (!isJapanese(main, entry) &&
				!isChinese(main, entry)) {
			TranslationManager.performTranslation(main, entry);
		}
	}
	
	private static boolean isChinese(Main main, Entry entry) {
		boolean isChinese = false;
		String displayText = null;
		// Conversion from Chinese characters to pinyin is done locally and shown without a network
		// request.
		if (("zh-CN".equals(entry.getLangFrom()) || "zh-TW".equals(entry.getLangFrom())) 
				&& 
				("zh-pinyin".equals(entry.getLangTo()))) {
			displayText = PinyinHandler.zhToPinyin(entry.FromText);
		} else if (("zh-pinyin".equals(entry.getLangFrom()) && entry.getLangTo().equals("zh-CN"))
				|| ("zh-pinyin".equals(entry.getLangFrom()) && entry.getLangTo().equals("zh-TW"))) {
			displayText = PinyinHandler.pinyinToZh(entry.FromText);
		} else if ("zh-pinyin".equals(entry.getLangFrom())) {
			displayText = PinyinHandler.pinyinToZh(entry.FromText);
			entry.FromText = displayText;
			displayText = null;
			isChinese = false;
		} else if ("zh-pinyin".equals(entry.getLangTo())) {
			// A pinyin target is replaced with zh-CN so the online request asks for Chinese
			// characters.
			entry.setLangTo("zh-CN");
			isChinese = false;
		}
		// An empty conversion result is not shown, so the request goes online instead.
		if (!Utilities.isEmpty(displayText)) {
			main.updateTranslation(displayText, null, null);
			isChinese = true;
		}
		return isChinese;
	}
	
	private static boolean isJapanese(Main main, Entry entry) {
		boolean isJapanese = false;
		String displayText = null;
		if (ROMAJI.equals(entry.getLangFrom())
				&& KATAKANA.equals(entry.getLangTo())) {
			// convert fills the static JapaneseRomaji.Output fields, so each branch reads them
			// only after calling it.
			JapaneseRomaji.convert(entry.FromText);
			displayText = JapaneseRomaji.Output.katakana;
		} else if (ROMAJI.equals(entry.getLangFrom())
				&& HIRAGANA.equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.FromText);
			displayText = JapaneseRomaji.Output.hiragana;
		} else if (KATAKANA.equals(entry.getLangFrom())
				&& HIRAGANA.equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.FromText);
			displayText = JapaneseRomaji.Output.hiragana;
		} else if (HIRAGANA.equals(entry.getLangFrom())
				&& KATAKANA.equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.FromText);
			displayText = JapaneseRomaji.Output.katakana;
		} else if ((HIRAGANA.equals(entry.getLangFrom()) || KATAKANA.equals(entry.getLangFrom())) 
				&& ROMAJI.equals(entry.getLangTo())) {
			JapaneseRomaji.convert(entry.FromText);
			displayText = JapaneseRomaji.Output.romaji;
		} else if (ROMAJI.equals(entry.getLangFrom())) {
			// Romaji to another language: the text becomes hiragana, the source becomes "ja", and
			// the online request starts here, so it counts as handled.
			JapaneseRomaji.convert(entry.FromText);
			displayText = JapaneseRomaji.Output.hiragana;
			entry.FromText = displayText;
			entry.setLangFrom("ja");
			entry.setLangFromLong("Japanese");
			displayText = null;
			TranslationManager.performTranslation(main, entry);
			isJapanese = true;
		} else if (HIRAGANA.equals(entry.getLangFrom()) || KATAKANA.equals(entry.getLangFrom())) {
			// A kana source with a non-Japanese target is relabeled as ja and sent online with the
			// kana text unchanged.
			entry.setLangFrom("ja");
			entry.setLangFromLong("Japanese");
			isJapanese = false;
		} else if (HIRAGANA.equals(entry.getLangTo()) || KATAKANA.equals(entry.getLangTo())) {
			// A kana target from a non-Japanese source gets no local step, and the request goes
			// online with its codes unchanged.
			isJapanese = false;
		}
		
		if (!Utilities.isEmpty(displayText)) {
			main.updateTranslation(displayText, null, null);
			isJapanese = true;
		}
		return isJapanese;
	}

}
