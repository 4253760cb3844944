/*
 * Reads and writes the dictionary file format in one fixed order. The RandomAccessFile constructor
 * reads the whole file in that order, and write produces the same order. Because rows come after
 * every entry, rows refer to entries by their position through an IndexedObjectSerializer built
 * over the complete entry list. getDictionaryInfo stops after the header, so listing files stays
 * cheap. write sorts each index's rows with ROW_ORDER, which is the order that Index.findRow's
 * binary search relies on.
 */
package com.fenbevan.android.translator.offline.engine;

import com.fenbevan.android.translator.offline.DictionaryInfo;
import com.fenbevan.android.translator.offline.util.raf.IndexedObjectSerializer;
import com.fenbevan.android.translator.offline.util.raf.RAFFactory;
import com.fenbevan.android.translator.offline.util.raf.RAFSerializable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A dictionary file (*.quickdic): its description, its HTML entries and its named indexes, each a
 * list of rows (token and entry) sorted by token, ignoring case.
 *
 * The file holds, in this order: the int MAGIC; dictInfo; the indexes' short names; the entries;
 * then, index by index, the rows, each a token and its entry's index. Every list starts with its
 * size as an int, and every string is written with writeUTF. The header up to the short names is
 * all that getDictionaryInfo reads.
 */
public class Dictionary implements RAFSerializable<Dictionary> {

	/** The first int of every dictionary file; a file that starts otherwise is not a dictionary. */
	private static final int MAGIC = 0x51444943;

	/**
	 * Reads one string as written by writeUTF; used for the list of short names.
	 */
	private static final RAFFactory<String> UTF_FACTORY = new RAFFactory<String>() {
		public String create(RandomAccessFile raf) throws IOException {
			return raf.readUTF();
		}
	};

	/**
	 * Must match the comparison in findRow; if the two differed, the binary search would land on
	 * the wrong rows.
	 */
	private static final Comparator<Row> ROW_ORDER = new Comparator<Row>() {
		public int compare(Row row1, Row row2) {
			return String.CASE_INSENSITIVE_ORDER.compare(row1.token, row2.token);
		}
	};

	public final String dictInfo;
	public final List<HtmlEntry> entries = new ArrayList<HtmlEntry>();
	public final List<Index> indices = new ArrayList<Index>();

	/**
	 * An empty dictionary, to fill with addEntry, addIndex and Index.addRow, then write.
	 */
	public Dictionary(String dictInfo) {
		this.dictInfo = dictInfo;
	}

	/**
	 * Reads a whole dictionary from the file's current position. Throws IOException when the file
	 * is not a dictionary or ends too soon.
	 */
	public Dictionary(RandomAccessFile raf) throws IOException {
		// Checked first, so a file that is not a dictionary fails before any strings are read.
		readMagic(raf);
		dictInfo = raf.readUTF();
		final List<String> shortNames = new ArrayList<String>();
		// The names are held back until later, because an index's rows follow all the entries in
		// the file.
		readList(raf, shortNames, UTF_FACTORY);
		readList(raf, entries, new RAFFactory<HtmlEntry>() {
			public HtmlEntry create(RandomAccessFile raf) throws IOException {
				// readList adds each entry before creating the next, so the size at this point is
				// the new entry's position; the third entry, for example, is created when the size
				// is 2 and gets index 2.
				return new HtmlEntry(raf, entries.size());
			}
		});
		// Built only after every entry is read, because a row may point at any entry.
		final IndexedObjectSerializer<HtmlEntry> entrySerializer = new IndexedObjectSerializer<HtmlEntry>(entries);
		for (String shortName : shortNames) {
			// addIndex keeps the indexes in the same order as their names in the header, which is
			// the order their row lists follow in the file.
			final Index index = addIndex(shortName);
			readList(raf, index.rows, new RAFFactory<Row>() {
				public Row create(RandomAccessFile raf) throws IOException {
					final String token = raf.readUTF();
					// The token comes before the entry reference, mirroring the order in which
					// write stores them.
					return new Row(token, entrySerializer.read(raf));
				}
			});
		}
	}

	/**
	 * Reads the whole file into memory; the file is closed even when reading throws.
	 */
	public static Dictionary read(File file) throws IOException {
		final RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			return new Dictionary(raf);
		} finally {
			raf.close();
		}
	}

	/**
	 * Reads only the header: the description and the indexes' short names.
	 */
	public static DictionaryInfo getDictionaryInfo(File file) throws IOException {
		final RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			readMagic(raf);
			final DictionaryInfo dictionaryInfo = new DictionaryInfo();
			// Only the name is stored, not the path; the manager joins it to the current
			// dictionary folder.
			dictionaryInfo.uncompressedFilename = file.getName();
			dictionaryInfo.dictInfo = raf.readUTF();
			readList(raf, dictionaryInfo.indexShortNames, UTF_FACTORY);
			return dictionaryInfo;
		} finally {
			raf.close();
		}
	}

	public HtmlEntry addEntry(String html) {
		// The new entry's index is the list size before it is added, so an entry's index always
		// equals its position in the list.
		final HtmlEntry entry = new HtmlEntry(entries.size(), html);
		entries.add(entry);
		return entry;
	}

	/**
	 * Rows are added afterwards through the returned Index.
	 */
	public Index addIndex(String shortName) {
		final Index index = new Index(shortName);
		indices.add(index);
		return index;
	}

	/**
	 * Returns null when the dictionary has no index of that name.
	 */
	public Index getIndex(String shortName) {
		for (Index index : indices) {
			// An exact, case-sensitive match on the name.
			if (index.shortName.equals(shortName)) {
				return index;
			}
		}
		return null;
	}

	/**
	 * Writes at the file's current position, sorting each index's rows first.
	 */
	@Override
	public void write(RandomAccessFile raf) throws IOException {
		// Writes in exactly the order the reading constructor expects: magic, description, names,
		// entries, then rows.
		raf.writeInt(MAGIC);
		raf.writeUTF(dictInfo);
		raf.writeInt(indices.size());
		for (Index index : indices) {
			raf.writeUTF(index.shortName);
		}
		raf.writeInt(entries.size());
		for (HtmlEntry entry : entries) {
			entry.write(raf);
		}
		final IndexedObjectSerializer<HtmlEntry> entrySerializer = new IndexedObjectSerializer<HtmlEntry>(entries);
		for (Index index : indices) {
			// Sorts in place, so the Index's rows remain sorted after writing.
			Collections.sort(index.rows, ROW_ORDER);
			raf.writeInt(index.rows.size());
			for (Row row : index.rows) {
				raf.writeUTF(row.token);
				// Stores only the entry's position among the entries written above.
				entrySerializer.write(raf, row.entry);
			}
		}
	}

	/**
	 * A file too short to hold an int makes readInt throw instead.
	 */
	private static void readMagic(RandomAccessFile raf) throws IOException {
		if (raf.readInt() != MAGIC) {
			throw new IOException("Not a dictionary");
		}
	}

	/**
	 * Appends to the list without clearing it; a size of zero or less reads nothing.
	 */
	private static <T> void readList(RandomAccessFile raf, List<T> list, RAFFactory<T> factory) throws IOException {
		final int size = raf.readInt();
		for (int i = 0; i < size; i++) {
			list.add(factory.create(raf));
		}
	}

	public static class Index {
		public final String shortName;
		public final List<Row> rows = new ArrayList<Row>();

		Index(String shortName) {
			this.shortName = shortName;
		}

		/**
		 * The entry must belong to the same dictionary. The rows are sorted when the dictionary is
		 * written.
		 */
		public void addRow(String token, HtmlEntry entry) {
			rows.add(new Row(token, entry));
		}

		/**
		 * Returns the position of the first row whose token is the word or comes after it,
		 * ignoring case; past the last row, the last row. -1 when the index has no rows.
		 */
		public int findRow(String word) {
			// Searches the half-open range low..high. With tokens apple, Banana, cherry and the
			// word "b": middle 1 gives "Banana", which is not before "b", so high becomes 1;
			// middle 0 gives "apple", which is before it, so low becomes 1; the result is 1.
			int low = 0;
			int high = rows.size();
			while (low < high) {
				// The unsigned shift halves the sum correctly even if low + high overflows an int.
				final int middle = (low + high) >>> 1;
				if (String.CASE_INSENSITIVE_ORDER.compare(rows.get(middle).token, word) < 0) {
					low = middle + 1;
				} else {
					high = middle;
				}
			}
			// "zebra" ends with low 3 and is clamped to the last row, 2; an empty index gives
			// min(0, -1), which is -1.
			return Math.min(low, rows.size() - 1);
		}
	}

	public static class Row {
		public final String token;
		public final HtmlEntry entry;

		public Row(String token, HtmlEntry entry) {
			this.token = token;
			this.entry = entry;
		}
	}
}
