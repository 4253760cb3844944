package com.fenbevan.android.flashcards.utils;

/**
 * What CardTextUtilFactory builds for an array of languages.
 */
public interface CardTextUtil {

}
