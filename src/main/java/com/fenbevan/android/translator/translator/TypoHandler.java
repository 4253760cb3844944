/*
 * Declares an empty class with no fields or methods.
 */
package com.fenbevan.android.translator.translator;

public class TypoHandler {
}
