/*
 * Declares a factory that creates a CardTTSUtil for one language string.
 */
package com.fenbevan.android.flashcards.utils;

public interface CardTTSUtilFactory {
	
	public CardTTSUtil create(String language);

}
