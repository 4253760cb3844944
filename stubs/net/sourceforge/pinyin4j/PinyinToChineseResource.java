// Addition to pinyin4j (net.sourceforge.pinyin4j), which has no pinyin-to-character lookup: the
// reverse of the served jar's own character table /pinyindb/unicode_to_hanyu_pinyin.txt (com.belerweb
// pinyin4j 2.5.1), one line a character: its code point in hex and its numbered readings in
// brackets, e.g. "6C34 (shui3)" or "4E01 (ding1,zheng1)".
package net.sourceforge.pinyin4j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PinyinToChineseResource
{
	private static final String UNICODE_TO_HANYU_PINYIN = "/pinyindb/unicode_to_hanyu_pinyin.txt";

	/** Numbered syllable, as the table writes it, to its characters in code point order. */
	private final Map<String, char[]> pinyinToChineseTable = new HashMap<String, char[]>();

	private PinyinToChineseResource()
	{
		Map<String, StringBuilder> candidates = new HashMap<String, StringBuilder>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					PinyinToChineseResource.class.getResourceAsStream(UNICODE_TO_HANYU_PINYIN), "UTF-8"));
			try {
				String line;
				// The table is in code point order, so each syllable's characters are too.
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
		for (Map.Entry<String, StringBuilder> entry : candidates.entrySet()) {
			pinyinToChineseTable.put(entry.getKey(), entry.getValue().toString().toCharArray());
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
	 * @return the characters read so, in code point order, e.g. 水 first for "shui3"; null if none
	 */
	public char[] pinyinToChinese(String pinyin)
	{
		return pinyinToChineseTable.get(pinyin.replace("\u00fc", "u:"));
	}
}
