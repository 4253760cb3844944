/*
 * Maps the running package name, read from Utilities.PACKAGE_NAME, to a default language, giving
 * both a display name and a short locale code. Two static maps are filled once in the class's
 * static initializer and only read afterwards. Each getter looks up the current package name in
 * one map and throws instead of returning null when no entry exists. Both maps must hold the same
 * keys, or one getter succeeds while the other fails for the same package.
 */
package com.fenbevan.android.translator;

import com.fenbevan.android.translator.util.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods, so callers use the class directly without creating
 * an instance.
 */
public class LanguagesManager {

    /**
     * short 2 letter language codes for the package name specified
     */
    private static final Map<String, String> packageNamesToLocaleShorts = new HashMap<String, String>();

    /**
     * language names for the package name specified
     */
    private static final Map<String, String> packageNamesToLangNames = new HashMap<String, String>();

    static {
        // Each entry is a pair of puts with the same key, one per map, so any new package needs
        // both lines. Several keys share a language; for example, the euro.a, enes.a, enes.b and
        // enes.c keys all map to "Spanish" and "es".
        packageNamesToLangNames.put("com.fenbevan.android.translator.enar.a", "Arabic");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enar.a", "ar");
        packageNamesToLangNames.put("com.fenbevan.android.translator.asian.a", "Chinese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.asian.a", "zh");
        packageNamesToLangNames.put("com.fenbevan.android.translator.ennl.a", "Dutch");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.ennl.a", "nl");
        packageNamesToLangNames.put("com.fenbevan.android.translator.ind.a", "Hindi");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.ind.a", "hi");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enru.c", "Russian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enru.c", "ru");
        packageNamesToLangNames.put("com.fenbevan.android.translator.euro.a", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.euro.a", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enid.c", "Indonesian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enid.c", "id");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enth.a", "Thai");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enth.a", "th");
        packageNamesToLangNames.put("com.fenbevan.android.translator.eniw.a", "Hebrew");
        // The code stored for Hebrew is "iw", the older ISO code that java.util.Locale has long
        // used for Hebrew, not "he".
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.eniw.a", "iw");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enuk.a", "Ukrainian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enuk.a", "uk");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enpt.a", "Portuguese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enpt.a", "pt");
        packageNamesToLangNames.put("com.fenbevan.android.translator.entr.a", "Turkish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.entr.a", "tr");
        packageNamesToLangNames.put("com.fenbevan.android.translator.envi.b", "Vietnamese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.envi.b", "vi");
        packageNamesToLangNames.put("com.fenbevan.android.translator.entl.a", "Filipino");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.entl.a", "tl");

        // HashMap.put silently replaces the value of an existing key, so if a key were repeated,
        // only its last pair would remain. All 29 keys in this block are distinct.
        packageNamesToLangNames.put("com.fenbevan.android.translator.enfr.c", "French");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enfr.c", "fr");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enes.a", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.a", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enes.b", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.b", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enzh.b", "Chinese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enzh.b", "zh");
        packageNamesToLangNames.put("com.fenbevan.android.translator.deen.a", "German");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.deen.a", "de");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enhi.c", "Hindi");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enhi.c", "hi");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enit.a", "Italian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enit.a", "it");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enja.c", "Japanese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enja.c", "ja");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enkr.b", "Korean");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enkr.b", "ko");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enes.c", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.c", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enfr.a", "French");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enfr.a", "fr");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enru.a", "Russian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enru.a", "ru");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enja.a", "Japanese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enja.a", "ja");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enko.a", "Korean");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enko.a", "ko");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enzh.a", "Chinese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enzh.a", "zh");
    }

    /**
     * @return short 2 letter language codes for the package name specified
     */
    public static String getDefaultLocaleShort() {
        // Returns the code registered for the current package name. For example, if
        // Utilities.PACKAGE_NAME is "com.fenbevan.android.translator.deen.a", the result is "de".
        String lang2Letter = packageNamesToLocaleShorts.get(Utilities.PACKAGE_NAME);
        // HashMap.get returns null for a key that is absent, so a missing entry fails immediately
        // with an unchecked exception that names the package. Callers therefore never receive
        // null.
        if (lang2Letter == null) throw new RuntimeException("Default language not defined for " + Utilities.PACKAGE_NAME);
        return lang2Letter;
    }

    /**
     * Works the same way as getDefaultLocaleShort but reads the display-name map. For example,
     * "com.fenbevan.android.translator.enja.c" yields "Japanese", and an unregistered package name
     * throws a RuntimeException.
     */
    public static String getDefaultLangName() {
        String lang = packageNamesToLangNames.get(Utilities.PACKAGE_NAME);
        if (lang == null) throw new RuntimeException("Default language not defined for " + Utilities.PACKAGE_NAME);
        return lang;
    }
}
