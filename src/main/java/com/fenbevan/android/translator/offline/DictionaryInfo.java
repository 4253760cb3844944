/*
 * Holds what is read from one dictionary file's header, filled by Dictionary.getDictionaryInfo and
 * shown by the manager.
 */
package com.fenbevan.android.translator.offline;

import java.util.ArrayList;
import java.util.List;

/**
 * What the manager and the settings show of one dictionary file on the device, read from the
 * file's header (Dictionary.getDictionaryInfo).
 */
public class DictionaryInfo {

	/** The file's name in DictionaryApplication.getDictDir(). */
	public String uncompressedFilename;
	/** The dictionary's description. */
	public String dictInfo;
	/**
	 * One name per index, in the file's order; the manager adds one button per name.
	 */
	public final List<String> indexShortNames = new ArrayList<String>();

}
