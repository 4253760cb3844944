/*
 * Drives the translate button with pairs that are converted on the device (romaji to kana, Chinese
 * to pinyin and back) and checks the text shown, then calls JapaneseRomaji and PinyinHandler
 * directly. JapaneseRomaji.convert leaves its three results in static fields of
 * JapaneseRomaji.Output, so each check reads them right after the convert call it tests. A
 * romaji-to-English case swaps GoogleTranslator's static webView for one that records loadUrl,
 * showing that the romaji is turned into kana before the single page load.
 */
package com.fenbevan.android.translator;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevan.android.translator.translator.GoogleTranslator;
import com.fenbevan.android.translator.translator.JapaneseRomaji;
import com.fenbevan.android.translator.translator.PinyinHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Romaji/kana and Chinese/pinyin conversions, done locally with no request.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
	}

	@Test
	public void kanaAndPinyinConversionsShowWithNoRequest() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("ありがとう", translate(activity, "ja-romaji", "ja-hiragana", "arigatou"));
		assertEquals("zhōng wén ", translate(activity, "zh-CN", "zh-pinyin", "中文"));
		// Each syllable gives its most common character.
		assertEquals("你好", translate(activity, "zh-pinyin", "zh-CN", "Nǐ hǎo"));

		// An online translation starts by loading the translation page.
		WebView page = ReflectionHelpers.getStaticField(GoogleTranslator.class, "webView");
		// A null last URL means none of the three conversions above loaded the translation page.
		assertNull(Shadows.shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void romajiToAnotherLanguageIsConvertedThenSentOnce() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final List<String> pages = new ArrayList<String>();
		// The override records each URL and never calls super, so nothing is really loaded; it
		// goes into the static field GoogleTranslator reads, after the activity is set up.
		ReflectionHelpers.setStaticField(GoogleTranslator.class, "webView", new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				pages.add(url);
			}
		});

		translate(activity, "ja-romaji", "en", "arigatou");

		// Exactly one load: converting the romaji is not a request of its own.
		assertEquals(1, pages.size());
		// The page is asked for ja to en with the encoded kana, so the romaji code never reaches
		// the online translator.
		assertTrue(pages.get(0).contains("ja/en/" + Uri.encode("ありがとう")));
	}

	/**
	 * Index 0 sets the source and index 1 the target, with the code also used as the name; idling
	 * the main looper runs the posted work that fills the translation view before it is read.
	 */
	private static String translate(MainActivity activity, String from, String to, String text) {
		Main.THIS.handleLanguageSelection(0, from, from);
		Main.THIS.handleLanguageSelection(1, to, to);
		((EditText) activity.findViewById(R.id.text)).setText(text);
		activity.findViewById(R.id.btnTranslate).performClick();
		ShadowLooper.idleMainLooper();
		return ((TextView) activity.findViewById(R.id.translation)).getText().toString();
	}

	@Test
	public void romajiIsReadIntoKana() {
		// A doubled consonant and "tch" give a small tsu.
		assertHiragana("きって", "kitte");
		// In "matcha" the t before ch gives the small tsu, so っちゃ rather than ちちゃ.
		assertHiragana("まっちゃ", "matcha");
		// n before a consonant or at the end is ん; n' and nn before a vowel keep the syllables apart.
		assertHiragana("こんばんわ", "konbanwa");
		// Without the apostrophe, "kinen" would read as きねん; n' keeps ん and the え apart.
		assertHiragana("きんえん", "kin'en");
		// In "onna" the first n pair gives ん, and the n left over starts な.
		assertHiragana("おんな", "onna");
		assertHiragana("ほん", "hon");
		// Small ya, yu, yo.
		assertHiragana("きょう", "kyou");
		assertHiragana("しゃしん", "shashin");
		// A hyphen after a vowel is the long mark; macrons are doubled vowels.
		JapaneseRomaji.convert("ko-hi-");
		assertEquals("コーヒー", JapaneseRomaji.Output.katakana);
		JapaneseRomaji.convert("Tōkyō");
		assertEquals("とうきょう", JapaneseRomaji.Output.hiragana);
		// The romaji output writes each macron vowel as a doubled vowel and keeps the capital T.
		assertEquals("Toukyou", JapaneseRomaji.Output.romaji);
	}

	private static void assertHiragana(String hiragana, String romaji) {
		JapaneseRomaji.convert(romaji);
		assertEquals(hiragana, JapaneseRomaji.Output.hiragana);
	}

	@Test
	public void kanaIsReadIntoRomaji() {
		assertRomaji("koohii", "コーヒー");
		assertRomaji("kitte", "きって");
		assertRomaji("matcha", "まっちゃ");
		assertRomaji("kin'en", "きんえん");
		assertRomaji("hon'ya", "ほんや");
		// は is read as ha, not wa, so the romaji follows the kana and not the sound of the
		// particle.
		assertRomaji("konbanha", "こんばんは");
		// The small ッ doubles the k of the next syllable, and キャ joins into kya.
		assertRomaji("kyakka", "キャッカ");
		assertRomaji("shochuu", "しょちゅう");
		// A small kana with nothing to join is written with an x, and read back as itself.
		assertRomaji("xa", "ぁ");
		// "xtsu" read back gives the small っ on its own, the reverse of the x form shown above.
		assertHiragana("っ", "xtsu");
		// Katakana and hiragana map one to one.
		JapaneseRomaji.convert("ひらがな");
		assertEquals("ヒラガナ", JapaneseRomaji.Output.katakana);
	}

	private static void assertRomaji(String romaji, String kana) {
		JapaneseRomaji.convert(kana);
		assertEquals(romaji, JapaneseRomaji.Output.romaji);
	}

	@Test
	public void pinyinToneMarksAndNumbers() {
		// The digit follows the whole final, and a final's n or ng goes back to the next syllable.
		assertEquals("shui3 shi4 fei1chang2 leng3", PinyinHandler.toneToNumber("Shuǐ shì fēicháng lěng"));
		// hénán splits as hé and nán, giving he2nan2, and lǜ keeps the ü before its digit.
		assertEquals("hao3 fan1guo2 he2nan2 lü4", PinyinHandler.toneToNumber("hǎo fānguó hénán lǜ"));
		// The r starts the second syllable in both words, so the e before it ends a syllable of
		// its own.
		assertEquals("ge4ren2 ke4ren2", PinyinHandler.toneToNumber("gèrén kèrén"));
		// The mark goes on the right vowel; tone 5 has none.
		assertEquals("shuǐ hǎo lěng lǜ ma", PinyinHandler.numberToTone("shui3 hao3 leng3 lü4 ma5"));
		assertEquals("wǒmen wǎnshang", PinyinHandler.numberToTone("wo3men5 wan3shang5"));
		// A syllable with no tone is dropped, one that has no character stays numbered.
		assertEquals("水冷xx3", PinyinHandler.pinyinToZh("shui3 hen leng3 xx3"));
		// Characters without a reading are kept.
		assertEquals("A zhōng ", PinyinHandler.zhToPinyin("A中"));
	}
}
