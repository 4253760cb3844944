/*
 * Converts a source file into a destination file and reports each side's file extension.
 */
package com.fenbevan.android.flashcards.converter;

import java.io.Serializable;

public interface Converter extends Serializable {
	void convert(String pdbFile, String dbFile) throws Exception;

	public String getSrcExtension();

	public String getDestExtension();
}
