/*
 * Package-private callback that receives a LanguageDetailsChecker through its single method.
 */
package com.fenbevan.android.translator.language;

interface OnLanguageDetailsListener {
	public void onLanguageDetailsReceived(LanguageDetailsChecker langDetails);
}
