/*
 * Maps the running app's package name to a short language code and builds a preferences tag from
 * that code. Two static maps are filled once in the static initializer, and both are keyed by the
 * same package names: one maps to a language code, the other to an English language name.
 * getPreferencesTag calls getDefaultLocaleShort, which reads the package name from the Context and
 * looks it up in the code map. A package that isn't listed makes both methods throw rather than
 * return a fallback.
 */
package com.fenbevan.android.flashcards.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LanguagesManager {

	/**
	 * Package name to English language name, for example "com.fenbevan.android.translator.enit.a"
	 * to "Italian".
	 */
	private static final Map<String, String> packageNamesToLastKnownLangs = new HashMap<String, String>();
	
	/**
	 * Maps each package name to the language code used in the preferences tag. Several packages
	 * share a code, such as the "es" entries for the euro and enes packages, so the mapping can't
	 * be reversed to find a single package.
	 */
	private static final Map<String, String> packageNamesToLocaleShorts = new HashMap<String, String>();
	
	static {
		// The keys here are the same package names as in the English-name map below.
		// getDefaultLocaleShort reads only this map, so a package must be listed here for its
		// lookups to succeed.
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enar.a",
				"ar");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.asian.a",
				"zh");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.ennl.a",
				"nl");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.ind.a",
				"hi");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enru.c",
				"ru");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.euro.a",
				"es");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enid.c",
				"id");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enth.a",
				"th");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.eniw.a",
				"iw");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enuk.a",
				"uk");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enpt.a",
				"pt");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.entr.a",
				"tr");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.envi.b",
				"vi");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.entl.a",
				"tl");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enfr.c",
				"fr");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enes.a",
				"es");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enes.b",
				"es");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enzh.b",
				"zh");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.deen.a",
				"de");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enhi.c",
				"hi");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enit.a",
				"it");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enja.c",
				"ja");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enkr.b",
				"ko");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enes.c",
				"es");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enfr.a",
				"fr");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enru.a",
				"ru");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enja.a",
				"ja");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enko.a",
				"ko");
		packageNamesToLocaleShorts.put(
				"com.fenbevan.android.translator.enzh.a",
				"zh");
		
		// Holds the English name for each package and runs parallel to the code map above. For
		// example, "enit.a" gives "it" in that map and "Italian" here.
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enar.a",
				"Arabic");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.asian.a",
				"Chinese");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.ennl.a",
				"Dutch");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.ind.a",
				"Hindi");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enru.c",
				"Russian");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.euro.a",
				"Spanish");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enid.c",
				"Indonesian");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enth.a",
				"Thai");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.eniw.a",
				"Hebrew");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enuk.a",
				"Ukrainian");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enpt.a",
				"Portuguese");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.entr.a",
				"Turkish");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.envi.b",
				"Vietnamese");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.entl.a",
				"Filipino");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enfr.c",
				"French");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enes.a",
				"Spanish");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enes.b",
				"Spanish");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enzh.b",
				"Chinese");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.deen.a",
				"German");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enhi.c",
				"Hindi");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enit.a",
				"Italian");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enja.c",
				"Japanese");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enkr.b",
				"Korean");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enes.c",
				"Spanish");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enfr.a",
				"French");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enru.a",
				"Russian");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enja.a",
				"Japanese");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enko.a",
				"Korean");
		packageNamesToLastKnownLangs.put(
				"com.fenbevan.android.translator.enzh.a",
				"Chinese");
	}
	
	/**
	 * Builds the tag by appending the package's language code to a fixed prefix. For package
	 * "com.fenbevan.android.translator.enit.a" the code is "it", so the result is
	 * "gf.translator.en.it". An unlisted package throws the same RuntimeException as
	 * getDefaultLocaleShort.
	 */
	public static String getPreferencesTag(Context context) {
		return "gf.translator.en." + getDefaultLocaleShort(context);
	}

	public static String getDefaultLocaleShort(Context context) {
		final String PACKAGE_NAME = context.getPackageName();
		
		// The lookup is an exact string match on the full package name, so a suffix change such as
		// ".a" to ".b" needs its own entry.
		final String defaultLocaleShort = packageNamesToLocaleShorts.get(PACKAGE_NAME);
		// A missing key gives null from the map, and that null is turned into an exception instead
		// of being returned, so callers never receive null.
		if (defaultLocaleShort != null) {
			return defaultLocaleShort;
		} else {
			throw new RuntimeException("Default language not defined for " + PACKAGE_NAME);
		}
	}
}
