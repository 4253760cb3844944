/*
 * Declares a factory that creates a CardTextUtil from an array of language strings.
 */
package com.fenbevan.android.flashcards.utils;

public interface CardTextUtilFactory {
	
	public CardTextUtil create(String[] languages);

}
