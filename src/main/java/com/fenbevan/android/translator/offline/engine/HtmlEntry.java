package com.fenbevan.android.translator.offline.engine;

import android.content.Intent;
import android.net.Uri;

import com.fenbevan.android.translator.offline.C;
import com.fenbevan.android.translator.offline.util.IndexedObject;
import com.fenbevan.android.translator.offline.util.raf.RAFSerializable;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One dictionary entry as HTML. Its index is its place in the dictionary's list of entries, which
 * is all that a row stores of it.
 */
public class HtmlEntry extends IndexedObject implements RAFSerializable<HtmlEntry> {

	/** A link to a word of the dictionary: this prefix, then the word, URL-encoded. */
	private static final String QUICKDIC_URL_PREFIX = "q://d?";

	/**
	 * The only thing written to the file for an entry.
	 */
	public final String html;

	public HtmlEntry(int index, String html) {
		super(index);
		this.html = html;
	}

	/**
	 * Reads the HTML at the current position; the caller supplies the index, which is the entry's
	 * position in the list being read.
	 */
	public HtmlEntry(RandomAccessFile raf, int index) throws IOException {
		super(index);
		this.html = raf.readUTF();
	}

	@Override
	public void write(RandomAccessFile raf) throws IOException {
		// The index is not stored, because it is recovered from the entry's position when the file
		// is read.
		raf.writeUTF(html);
	}

	/**
	 * The link that an entry's HTML uses to point at another word of the dictionary.
	 */
	public static String formatQuickdicUrl(String word) {
		return QUICKDIC_URL_PREFIX + Uri.encode(word);
	}

	public static boolean isQuickdicUrl(String url) {
		// A plain prefix match; callers check this before using quickdicUrlToIntent.
		return url.startsWith(QUICKDIC_URL_PREFIX);
	}

	/**
	 * Puts the word of a dictionary link into the intent as its search token.
	 */
	public static void quickdicUrlToIntent(String url, Intent intent) {
		final String searchToken = Uri.decode(url.substring(QUICKDIC_URL_PREFIX.length()));
		intent.putExtra(C.SEARCH_TOKEN, searchToken);
	}
}
