package com.fenbevan.android.flashcards.utils;

/**
 * What CardTTSUtilFactory builds for one language.
 */
public interface CardTTSUtil {

}
