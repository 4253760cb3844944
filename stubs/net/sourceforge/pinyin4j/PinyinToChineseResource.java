// Addition to pinyin4j (net.sourceforge.pinyin4j), which has no pinyin-to-character lookup: the
// reverse of the served jar's own character table /pinyindb/unicode_to_hanyu_pinyin.txt (com.belerweb
// pinyin4j 2.5.1), one line a character: its code point in hex and its numbered readings in
// brackets, e.g. "6C34 (shui3)" or "4E01 (ding1,zheng1)". Each syllable's characters are ordered
// most common first, by the single-character word frequencies of the served jieba-analysis jar's
// /dict.txt (com.huaban jieba-analysis 1.0.2, one line a word: "word frequency part-of-speech");
// ties and characters that it does not count keep code point order.
package net.sourceforge.pinyin4j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PinyinToChineseResource
{
	private static final String UNICODE_TO_HANYU_PINYIN = "/pinyindb/unicode_to_hanyu_pinyin.txt";
	private static final String WORD_FREQUENCIES = "/dict.txt";

	/** Numbered syllable, as the table writes it, to its characters, most common first. */
	private final Map<String, char[]> pinyinToChineseTable = new HashMap<String, char[]>();

	private PinyinToChineseResource()
	{
		Map<String, StringBuilder> candidates = new HashMap<String, StringBuilder>();
		final Map<Character, Long> frequencies = new HashMap<Character, Long>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					PinyinToChineseResource.class.getResourceAsStream(WORD_FREQUENCIES), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.trim().split("\\s+");
					if (fields.length >= 2 && fields[0].length() == 1) {
						frequencies.put(fields[0].charAt(0), Long.parseLong(fields[1]));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					PinyinToChineseResource.class.getResourceAsStream(UNICODE_TO_HANYU_PINYIN), "UTF-8"));
			try {
				String line;
				// The table is in code point order, so each syllable's characters are too until sorted.
				while ((line = reader.readLine()) != null) {
					String[] fields = line.trim().split("\\s+");
					if (fields.length != 2 || !fields[1].startsWith("(") || !fields[1].endsWith(")")) {
						continue;
					}
					char ch = (char) Integer.parseInt(fields[0], 16);
					for (String pinyin : fields[1].substring(1, fields[1].length() - 1).split(",")) {
						// "none0" marks a character without a reading.
						if (pinyin.equals("none0")) {
							continue;
						}
						StringBuilder chars = candidates.get(pinyin);
						if (chars == null) {
							chars = new StringBuilder();
							candidates.put(pinyin, chars);
						}
						chars.append(ch);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Comparator<Character> mostCommonFirst = new Comparator<Character>() {
			@Override
			public int compare(Character a, Character b) {
				Long countA = frequencies.get(a);
				Long countB = frequencies.get(b);
				return Long.compare(countB == null ? 0 : countB, countA == null ? 0 : countA);
			}
		};
		for (Map.Entry<String, StringBuilder> entry : candidates.entrySet()) {
			String chars = entry.getValue().toString();
			Character[] sorted = new Character[chars.length()];
			for (int i = 0; i < sorted.length; i++) {
				sorted[i] = chars.charAt(i);
			}
			// A stable sort: ties keep code point order.
			Arrays.sort(sorted, mostCommonFirst);
			char[] ordered = new char[sorted.length];
			for (int i = 0; i < sorted.length; i++) {
				ordered[i] = sorted[i];
			}
			pinyinToChineseTable.put(entry.getKey(), ordered);
		}
	}

	/** Loaded once, on the first call to getInstance. */
	private static class Holder
	{
		static final PinyinToChineseResource INSTANCE = new PinyinToChineseResource();
	}

	public static PinyinToChineseResource getInstance()
	{
		return Holder.INSTANCE;
	}

	/**
	 * @param pinyin one lower-case syllable with its tone number, e.g. "shui3"; ü may be written
	 *           as ü or, as the table does, u: ("lü4" or "lu:4")
	 * @return the characters read so, most common first, e.g. 水 first for "shui3"; null if none
	 */
	public char[] pinyinToChinese(String pinyin)
	{
		return pinyinToChineseTable.get(pinyin.replace("\u00fc", "u:"));
	}
}
