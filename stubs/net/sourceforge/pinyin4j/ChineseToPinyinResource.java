// Stand-in for pinyin4j's character-to-pinyin table (net.sourceforge.pinyin4j.ChineseToPinyinResource
// of com.belerweb:pinyin4j 2.5.1). The served jar keeps its class package-private, and the app calls
// getInstance() to load the table ahead of use. This public class of the same name replaces the
// jar's class in the build, so it keeps every member that the jar's own PinyinHelper calls on it,
// with the same signatures, and loads the same data from the jar: the character table
// /pinyindb/unicode_to_hanyu_pinyin.txt and the multi-character words /pinyindb/multi_pinyin.txt.
package net.sourceforge.pinyin4j;

import net.sourceforge.pinyin4j.multipinyin.Trie;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ChineseToPinyinResource
{
	private static final String UNICODE_TO_HANYU_PINYIN = "/pinyindb/unicode_to_hanyu_pinyin.txt";
	private static final String MULTI_PINYIN = "/pinyindb/multi_pinyin.txt";
	/** The table's record for a character that has no reading. */
	private static final String NO_PINYIN = "(none0)";

	private final Trie unicodeToHanyuPinyinTable = new Trie();

	private ChineseToPinyinResource()
	{
		try {
			unicodeToHanyuPinyinTable.load(openResource(UNICODE_TO_HANYU_PINYIN));
			unicodeToHanyuPinyinTable.loadMultiPinyin(openResource(MULTI_PINYIN));
			unicodeToHanyuPinyinTable.loadMultiPinyinExtend();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static BufferedInputStream openResource(String name)
	{
		return new BufferedInputStream(ChineseToPinyinResource.class.getResourceAsStream(name));
	}

	/** Loaded once, on the first call to getInstance. */
	private static class Holder
	{
		static final ChineseToPinyinResource INSTANCE = new ChineseToPinyinResource();
	}

	public static ChineseToPinyinResource getInstance()
	{
		return Holder.INSTANCE;
	}

	/**
	 * The table keyed by a character's code point as upper-case hex, and below it the words of
	 * several characters; PinyinHelper reads it for words.
	 */
	Trie getUnicodeToHanyuPinyinTable()
	{
		return unicodeToHanyuPinyinTable;
	}

	/**
	 * @return the numbered readings of ch, e.g. {"shui3"} for 水, or null if the table has none
	 */
	String[] getHanyuPinyinStringArray(char ch)
	{
		Trie node = unicodeToHanyuPinyinTable.get(Integer.toHexString(ch).toUpperCase());
		String record = node == null ? null : node.getPinyin();
		if (record == null || record.equals(NO_PINYIN) || !record.startsWith("(") || !record.endsWith(")")) {
			return null;
		}
		return parsePinyinString(record);
	}

	/**
	 * @param record readings in brackets, separated by commas, e.g. "(ding1,zheng1)"
	 * @return the readings, e.g. {"ding1", "zheng1"}, or null for a null record
	 */
	String[] parsePinyinString(String record)
	{
		if (record == null) {
			return null;
		}
		return record.substring(record.indexOf("(") + 1, record.lastIndexOf(")")).split(",");
	}
}
