/*
 * Makes one pass over the input, choosing at each position between kana, romaji and anything else.
 * Each branch consumes one syllable and appends it to all three builders at once, so the outputs
 * stay aligned syllable by syllable. The static block builds two lookup maps from the tables, and
 * these drive both directions. The kana path looks one syllable ahead by calling itself through
 * syllableAt, which the small tsu and ん need. Results go to Output's static fields, which every
 * call replaces, so they must be read before the next convert.
 */
package com.fenbevan.android.translator.translator;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts Japanese text between romaji (Hepburn), hiragana and katakana. convert fills all three
 * of Output's fields from one input, which may be in any of the three scripts or a mix. Anything
 * else (kanji, digits, spaces, punctuation) is copied unchanged.
 * 
 * Rules:
 * - Romaji is read longest syllable first, in lower case: "kyo" is きょ, "shi" し, "chi" ち,
 *   "tsu" つ, "fu" ふ, "ji" じ, "ja" じゃ. The common Kunrei forms "si", "zi", "hu", "sya", "tya",
 *   "zya" are read too, "wo" gives を, and "ti", "tu", "di", "du" are てぃ, とぅ, でぃ, どぅ.
 *   A letter that starts no syllable is copied as it is.
 * - "n" is ん when no vowel or "y" follows it; "n'" is ん before a vowel ("kin'en"). "nn" before
 *   a consonant or at the end is one ん ("konnbanwa"), before a vowel it is ん and a syllable
 *   ("konnichiwa", "onna").
 * - A doubled consonant gives a small tsu: "kk" っk, "tt" っt, and "tch" is っch ("matcha").
 * - Long vowels: a doubled vowel in romaji stays two kana ("okaasan" おかあさん, "koohii" コオヒイ).
 *   A hyphen right after a vowel is the long mark ー ("ko-hi-" コーヒー), and the macron vowels
 *   ā ī ū ē ō are read as aa ii uu ee ou ("tōkyō" とうきょう, and toukyou in the romaji output).
 *   Going to romaji, ー repeats the vowel before it (コーヒー koohii).
 * - Going to romaji, a kana with a small ya, yu, yo (or small vowel) is read as one syllable
 *   (きゃ kya, しょ sho, ちぇ che, ふぁ fa); a small tsu doubles the next consonant (きって kitte,
 *   まっちゃ matcha); ん before a vowel or y is "n'". A small kana with nothing to join is written
 *   with an x ("xtsu", "xa"), and those x forms read back as the small kana.
 * - Hiragana and katakana map one to one; ー is kept in both.
 */
public class JapaneseRomaji {

	/**
	 * The results of the last convert call.
	 */
	public static class Output {
		/**
		 * Shared by every caller and replaced only at the end of convert; empty before the first
		 * call.
		 */
		public static String hiragana = "";
		public static String katakana = "";
		public static String romaji = "";
	}

	/**
	 * Hiragana and its Hepburn romaji. Both ways use it; reading romaji, the first kana listed
	 * for a spelling wins (so "ji" is じ, not ぢ).
	 */
	private static final String[][] KANA_TABLE = {
		{"あ", "a"}, {"い", "i"}, {"う", "u"}, {"え", "e"}, {"お", "o"},
		{"か", "ka"}, {"き", "ki"}, {"く", "ku"}, {"け", "ke"}, {"こ", "ko"},
		{"が", "ga"}, {"ぎ", "gi"}, {"ぐ", "gu"}, {"げ", "ge"}, {"ご", "go"},
		{"さ", "sa"}, {"し", "shi"}, {"す", "su"}, {"せ", "se"}, {"そ", "so"},
		{"ざ", "za"}, {"じ", "ji"}, {"ず", "zu"}, {"ぜ", "ze"}, {"ぞ", "zo"},
		{"た", "ta"}, {"ち", "chi"}, {"つ", "tsu"}, {"て", "te"}, {"と", "to"},
		{"だ", "da"}, {"ぢ", "ji"}, {"づ", "zu"}, {"で", "de"}, {"ど", "do"},
		{"な", "na"}, {"に", "ni"}, {"ぬ", "nu"}, {"ね", "ne"}, {"の", "no"},
		{"は", "ha"}, {"ひ", "hi"}, {"ふ", "fu"}, {"へ", "he"}, {"ほ", "ho"},
		{"ば", "ba"}, {"び", "bi"}, {"ぶ", "bu"}, {"べ", "be"}, {"ぼ", "bo"},
		{"ぱ", "pa"}, {"ぴ", "pi"}, {"ぷ", "pu"}, {"ぺ", "pe"}, {"ぽ", "po"},
		{"ま", "ma"}, {"み", "mi"}, {"む", "mu"}, {"め", "me"}, {"も", "mo"},
		{"や", "ya"}, {"ゆ", "yu"}, {"よ", "yo"},
		{"ら", "ra"}, {"り", "ri"}, {"る", "ru"}, {"れ", "re"}, {"ろ", "ro"},
		{"わ", "wa"}, {"ゐ", "i"}, {"ゑ", "e"}, {"を", "o"},
		{"ん", "n"}, {"ゔ", "vu"},

		{"きゃ", "kya"}, {"きゅ", "kyu"}, {"きょ", "kyo"},
		{"ぎゃ", "gya"}, {"ぎゅ", "gyu"}, {"ぎょ", "gyo"},
		{"しゃ", "sha"}, {"しゅ", "shu"}, {"しょ", "sho"}, {"しぇ", "she"},
		{"じゃ", "ja"}, {"じゅ", "ju"}, {"じょ", "jo"}, {"じぇ", "je"},
		{"ちゃ", "cha"}, {"ちゅ", "chu"}, {"ちょ", "cho"}, {"ちぇ", "che"},
		{"ぢゃ", "ja"}, {"ぢゅ", "ju"}, {"ぢょ", "jo"},
		{"にゃ", "nya"}, {"にゅ", "nyu"}, {"にょ", "nyo"},
		{"ひゃ", "hya"}, {"ひゅ", "hyu"}, {"ひょ", "hyo"},
		{"びゃ", "bya"}, {"びゅ", "byu"}, {"びょ", "byo"},
		{"ぴゃ", "pya"}, {"ぴゅ", "pyu"}, {"ぴょ", "pyo"},
		{"みゃ", "mya"}, {"みゅ", "myu"}, {"みょ", "myo"},
		{"りゃ", "rya"}, {"りゅ", "ryu"}, {"りょ", "ryo"},
		{"ふぁ", "fa"}, {"ふぃ", "fi"}, {"ふぇ", "fe"}, {"ふぉ", "fo"},
		{"てぃ", "ti"}, {"でぃ", "di"}, {"とぅ", "tu"}, {"どぅ", "du"},
		{"うぃ", "wi"}, {"うぇ", "we"}, {"うぉ", "wo"}, {"いぇ", "ye"},
		{"ゔぁ", "va"}, {"ゔぃ", "vi"}, {"ゔぇ", "ve"}, {"ゔぉ", "vo"},

		{"ぁ", "xa"}, {"ぃ", "xi"}, {"ぅ", "xu"}, {"ぇ", "xe"}, {"ぉ", "xo"},
		{"ゃ", "xya"}, {"ゅ", "xyu"}, {"ょ", "xyo"}, {"っ", "xtsu"}, {"ゎ", "xwa"},
		{"ゕ", "xka"}, {"ゖ", "xke"},
	};

	/**
	 * Spellings read from romaji only; they take the place of KANA_TABLE's reading.
	 */
	private static final String[][] ROMAJI_ONLY_TABLE = {
		{"wo", "を"}, {"si", "し"}, {"zi", "じ"}, {"hu", "ふ"}, {"xtu", "っ"},
		{"sya", "しゃ"}, {"syu", "しゅ"}, {"syo", "しょ"},
		{"zya", "じゃ"}, {"zyu", "じゅ"}, {"zyo", "じょ"},
		{"jya", "じゃ"}, {"jyu", "じゅ"}, {"jyo", "じょ"},
		{"tya", "ちゃ"}, {"tyu", "ちゅ"}, {"tyo", "ちょ"},
	};

	/**
	 * Maps every kana and kana pair in KANA_TABLE to its romaji; a later pair with the same kana
	 * would replace an earlier one.
	 */
	private static final Map<String, String> kanaToRomaji = new HashMap<String, String>();
	/**
	 * Maps romaji to kana. It holds the first kana listed for each spelling, and then
	 * ROMAJI_ONLY_TABLE's spellings.
	 */
	private static final Map<String, String> romajiToKana = new HashMap<String, String>();

	// Longest romaji spelling in the tables
	private static final int MAX_ROMAJI = 4;

	/**
	 * Written ahead of a doubled consonant; reading kana, it doubles the next syllable's first
	 * letter.
	 */
	private static final char SMALL_TSU = 'っ';
	private static final char N = 'ん';
	private static final char LONG_MARK = 'ー';

	static {
		// Both maps are built once, before the first convert.
		for (String[] pair : KANA_TABLE) {
			kanaToRomaji.put(pair[0], pair[1]);
			// Keeps the first spelling seen: "ji" stays じ when ぢ comes later, and "o" stays お
			// although を is also listed as "o".
			if (!romajiToKana.containsKey(pair[1])) {
				romajiToKana.put(pair[1], pair[0]);
			}
		}
		// Runs second so that it overrides: "wo" maps to うぉ from KANA_TABLE until this loop sets
		// it to を, while kana to romaji still gives うぉ as wo.
		for (String[] pair : ROMAJI_ONLY_TABLE) {
			romajiToKana.put(pair[0], pair[1]);
		}
	}

	public static void convert(String input) {
		// Macrons are expanded before the loop, so i runs over the longer text and the romaji
		// output shows "ou" where the input had ō.
		String text = expandMacrons(input);
		StringBuilder hiragana = new StringBuilder();
		StringBuilder katakana = new StringBuilder();
		StringBuilder romaji = new StringBuilder();

		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int length;
			if (isKana(c)) {
				length = kanaToRomaji(text, i, romaji);
				// The consumed slice is converted to both scripts whatever script it came in, so
				// mixed input comes out in a single script in each output.
				String kana = text.substring(i, i + length);
				hiragana.append(toHiragana(kana));
				katakana.append(toKatakana(kana));
			} else if (isLatinLetter(c) || (c == '-' && i > 0 && isVowel(Character.toLowerCase(text.charAt(i - 1))))) {
				StringBuilder kana = new StringBuilder();
				length = romajiToKana(text, i, kana);
				// The romaji output echoes the input letters as typed, case included, rather than
				// the table's spelling, so "Kyo" stays "Kyo".
				romaji.append(text, i, i + length);
				hiragana.append(kana);
				katakana.append(toKatakana(kana.toString()));
			} else {
				// Kanji, digits, spaces and punctuation pass one character at a time into all
				// three outputs.
				length = 1;
				hiragana.append(c);
				katakana.append(c);
				romaji.append(c);
			}
			i += length;
		}

		Output.hiragana = hiragana.toString();
		Output.katakana = katakana.toString();
		Output.romaji = romaji.toString();
	}

	/**
	 * Reads one romaji syllable (or ん, small tsu or long mark) at i into kana, and returns how
	 * many characters it took.
	 */
	private static int romajiToKana(String text, int i, StringBuilder kana) {
		// Lower-cased so that "KA" reads as か; the table lookup below lower-cases as well.
		char c = Character.toLowerCase(text.charAt(i));
		char next = charAt(text, i + 1);
		if (c == '-') {
			kana.append(LONG_MARK);
			return 1;
		}
		if (c == 'n') {
			// "kin'en" gives ん for "n'", consuming both characters; the apostrophe appears only in
			// the romaji output.
			if (next == '\'') {
				kana.append(N);
				return 2;
			}
			// "konnbanwa" consumes both n's for a single ん; "onna" consumes one, and the second n
			// then reads "na" as な.
			if (next == 'n') {
				kana.append(N);
				char after = charAt(text, i + 2);
				// Before a vowel the second n starts the next syllable.
				return (isVowel(after) || after == 'y') ? 1 : 2;
			}
			// Before a consonant, or at the end where charAt returns a space, n is ん; before a
			// vowel or y it falls through to the table, for example "na" or "nya".
			if (!isVowel(next) && next != 'y') {
				kana.append(N);
				return 1;
			}
		}
		// Because isConsonant excludes n, "nn" never reaches here, while y and w count, so "yy"
		// also gives っ. In "kitte", the first t produces っ and "te" then produces て.
		if ((isConsonant(c) && next == c)
				|| (c == 't' && next == 'c' && charAt(text, i + 2) == 'h')) {
			kana.append(SMALL_TSU);
			return 1;
		}
		// Tries four letters, then three, two and one, so the longest spelling wins: in "shita",
		// "shit" has no match and "shi" gives し.
		for (int length = Math.min(MAX_ROMAJI, text.length() - i); length > 0; length--) {
			String found = romajiToKana.get(text.substring(i, i + length).toLowerCase());
			if (found != null) {
				kana.append(found);
				return length;
			}
		}
		// A letter that begins no syllable, such as "l", is copied with its case, so the kana
		// outputs then contain a Latin letter.
		kana.append(text.charAt(i));
		return 1;
	}

	/**
	 * Writes the romaji of the kana syllable at i and returns how many characters it took.
	 */
	private static int kanaToRomaji(String text, int i, StringBuilder romaji) {
		// Katakana is folded to hiragana so that one table serves both scripts.
		char c = toHiragana(text.charAt(i));
		if (c == LONG_MARK) {
			// A space stands in for an empty output, so a leading ー gives '-'; after "ko" it
			// repeats 'o'.
			char last = romaji.length() > 0 ? romaji.charAt(romaji.length() - 1) : ' ';
			romaji.append(isVowel(last) ? last : '-');
			return 1;
		}
		if (c == SMALL_TSU) {
			// The lookahead writes to its own builder, so nothing is appended here until the
			// choice is made.
			String following = syllableAt(text, i + 1);
			if (following != null && isConsonant(following.charAt(0))) {
				// Before "ch" the doubled letter is 't': まっちゃ becomes "ma", then 't', then "cha",
				// giving "matcha".
				romaji.append(following.startsWith("ch") ? 't' : following.charAt(0));
			} else {
				// A っ at the end or before a vowel kana becomes "xtsu", which reads back as っ.
				romaji.append(kanaToRomaji.get(String.valueOf(SMALL_TSU)));
			}
			return 1;
		}
		if (c == N) {
			String following = syllableAt(text, i + 1);
			// きんえん becomes "kin'en", so reading it back gives ん followed by え rather than ね.
			boolean apostrophe = following != null && (isVowel(following.charAt(0)) || following.charAt(0) == 'y');
			romaji.append(apostrophe ? "n'" : "n");
			return 1;
		}
		// The pair is tried before the single kana, so きょ becomes "kyo" and not "ki" followed by
		// "xyo".
		String pair = i + 1 < text.length() ? "" + c + toHiragana(text.charAt(i + 1)) : null;
		if (pair != null && kanaToRomaji.containsKey(pair)) {
			romaji.append(kanaToRomaji.get(pair));
			return 2;
		}
		String single = kanaToRomaji.get(String.valueOf(c));
		// A kana with no table entry, such as katakana from ヷ to ヺ that toHiragana leaves
		// unchanged, is copied as it is.
		romaji.append(single != null ? single : String.valueOf(text.charAt(i)));
		return 1;
	}

	/**
	 * The romaji of the kana syllable at i, or null when there is none there.
	 */
	private static String syllableAt(String text, int i) {
		// Returns null for the end of the text or for a character that is not kana, and callers
		// treat that as having nothing to join.
		if (i >= text.length() || !isKana(text.charAt(i))) {
			return null;
		}
		StringBuilder romaji = new StringBuilder();
		kanaToRomaji(text, i, romaji);
		return romaji.toString();
	}

	private static String expandMacrons(String text) {
		// ō becomes "ou" while the other macron vowels are doubled; a capital keeps its case only
		// on the first letter.
		return text.replace("ā", "aa").replace("ī", "ii").replace("ū", "uu").replace("ē", "ee").replace("ō", "ou")
				.replace("Ā", "Aa").replace("Ī", "Ii").replace("Ū", "Uu").replace("Ē", "Ee").replace("Ō", "Ou");
	}

	// Hiragana ぁ..ゖ and katakana ァ..ヶ lie 0x60 apart.
	private static final int KATAKANA_OFFSET = 'ァ' - 'ぁ';

	private static boolean isHiragana(char c) {
		return c >= 'ぁ' && c <= 'ゖ';
	}

	private static boolean isKatakana(char c) {
		// The range runs on to ヺ, past the last katakana that has a hiragana form.
		return c >= 'ァ' && c <= 'ヺ';
	}

	private static boolean isKana(char c) {
		// ー lies outside both ranges, so it is added separately.
		return isHiragana(c) || isKatakana(c) || c == LONG_MARK;
	}

	private static char toHiragana(char c) {
		// Covers only ァ to ヶ; ー and ヷ to ヺ come back unchanged.
		return (c >= 'ァ' && c <= 'ヶ') ? (char) (c - KATAKANA_OFFSET) : c;
	}

	private static String toHiragana(String text) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			result.append(toHiragana(text.charAt(i)));
		}
		return result.toString();
	}

	private static String toKatakana(String text) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only hiragana is shifted, so ー, kanji and Latin letters pass through.
			result.append(isHiragana(c) ? (char) (c + KATAKANA_OFFSET) : c);
		}
		return result.toString();
	}

	private static boolean isLatinLetter(char c) {
		// ASCII letters only, so ā and other accented letters are not romaji here unless
		// expandMacrons removed them first.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static boolean isVowel(char c) {
		return c == 'a' || c == 'i' || c == 'u' || c == 'e' || c == 'o';
	}

	private static boolean isConsonant(char c) {
		// Lower case only, with n excluded so that the n rules handle "nn".
		return c >= 'a' && c <= 'z' && !isVowel(c) && c != 'n';
	}

	private static char charAt(String text, int i) {
		// Lower-cases the character and returns a space past the end, so the end of the text never
		// counts as a vowel or a letter.
		return i < text.length() ? Character.toLowerCase(text.charAt(i)) : ' ';
	}
}
