/*
 * Holds one translation request: source and target language codes and long names, the input text,
 * the results and timing. The language setters skip null or unchanged codes; otherwise they record
 * the code, ask GfTTSUtil for a speech engine for it, and for zh-pinyin preload pinyin data in the
 * background. The static translatedTextString, romanizationText and typoSuggestionString fields
 * are shared outputs that the parsers write and callers read back. Variant codes such as
 * ja-hiragana or zh-pinyin are mapped to base codes and names for the translation services.
 */
package com.fenbevan.android.translator.translator;

import android.content.Context;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.util.GfTTSUtil;
import com.fenbevan.android.translator.util.LocationProvider;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import java.util.Map;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.ChineseToPinyinResource;
import net.sourceforge.pinyin4j.PinyinToChineseResource;

public class Entry {

    private String LangFromLong;
    public String LangToLong;

    private String LangFrom;
    private String LangTo;

    long parseTime;
    public long urlFetchTime;

    /**
     * Shared by every Entry and overwritten by each parse, so they must be read after the parse
     * that set them and before any other parse runs.
     */
    public static String translatedTextString;
    public static String romanizationText;
    public static String typoSuggestionString;

    public Entry(){

    }

    /**
     * Copies the language codes and names from another entry and takes new input text; results
     * start null and times start at zero. Because the codes go through the setters, each copy
     * repeats the TTS engine lookup and, for zh-pinyin, the pinyin preload.
     */
    public Entry(Entry otherEntry, String fromText){
        this.setLangFrom(otherEntry.getLangFrom());
        this.setLangTo(otherEntry.getLangTo());

        this.setLangFromLong(otherEntry.getLangFromLong());
        this.LangToLong = otherEntry.LangToLong;

        this.FromText = fromText;
    }

    public String FromText, TranslatedText, RomanizedFromText,
            RomanizedToText, TypoSuggestion;

    @Override
    public String toString() {
        return "Entry:FromText=" + FromText + ", TranslatedText="
                + TranslatedText + ", RomanizedFromText=" + RomanizedFromText
                + ", RomanizedToText=" + RomanizedToText + ", LangFrom="
                + LangFrom + ", LangTo=" + LangTo;
    }

    public String getTranslationEventName() {
        return "translate";
    }

    /**
     * Fills and returns the shared Utilities.flurryMap rather than a new map, so the next caller
     * that clears it also empties this result; usageCount is 0 when none is stored.
     */
    public Map getTranslationEventMap(Context context) {
        Utilities.flurryMap.clear();
        Utilities.flurryMap.put("country", LocationProvider.getCountryCode(context));
        int usageCount = TranslatorPreferences.getInt("usageCount", 0);
        Utilities.flurryMap.put("usageCount", "" + usageCount);
        Utilities.flurryMap.put("lang", getLangFromLong() + " to " + LangToLong);
        Utilities.flurryMap.put("FromText", FromText);
        Utilities.flurryMap.put("TranslatedText", TranslatedText);
        Utilities.flurryMap.put("fetchTime", "" + urlFetchTime);
        Utilities.flurryMap.put("Romanized_To_From", RomanizedToText + " \n"
                + RomanizedFromText);
        return Utilities.flurryMap;

    }

    public String getLangFrom() {
        return LangFrom;
    }

    public String getLangFromForTranslation() {
        return getConvertedLang(getLangFrom());
    }

    public String getLangToForTranslation() {
        return getConvertedLang(getLangTo());
    }

    /**
     * Example: ja-romaji gives ja, zh-pinyin gives zh, null gives an empty string, and any other
     * code, such as fr, comes back unchanged.
     */
    public static String getConvertedLang(String lang) {
        if (lang == null) {
            lang = "";
        } else if (lang.equals("ja-hiragana")) {
            lang = "ja";
        } else if (lang.equals("ja-katakana")) {
            lang = "ja";
        } else if (lang.equals("ja-romaji")) {
            lang = "ja";
        } else if (lang.equals("zh-pinyin")) {
            lang = "zh";
        }

        return lang;
    }

    public void setLangFrom(String langFrom) {

        // Comparing with the stored code makes repeat calls with the same code do nothing, and
        // null never replaces a code that is already set.
        if (langFrom != null && !langFrom.equals(LangFrom)) {
            LangFrom = langFrom;
            GfTTSUtil.getTtsEngine(langFrom);
            if (langFrom.equals("zh-pinyin")) {
                preloadPinyin();
            }
        }
    }

    public String getLangTo() {
        return LangTo;
    }

    public void setLangTo(String langTo) {

        if (langTo != null && !langTo.equals(LangTo)) {
            LangTo = langTo;
            GfTTSUtil.getTtsEngine(langTo);
            if (langTo.equals("zh-pinyin")) {
                preloadPinyin();
            }
        }

    }

    private void preloadPinyin() {
        // loads the pinyin resources in the background ahead of their first use.
        MainActivity.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ChineseToPinyinResource.getInstance();
                PinyinToChineseResource.getInstance();
            }
        }, 1);
    }

    public String getLangFromLong() {
        return LangFromLong;
    }

    public void setLangFromLong(String langFromLong) {
        this.LangFromLong = langFromLong;
    }

    public String getLangFromLongForTranslation() {
        // Tests LangFromLong for null but then reads LangFrom, so LangFrom must be set whenever
        // LangFromLong is. Example: with LangFrom ja-katakana this gives Japanese, whatever
        // LangFromLong holds.
        return LangFromLong == null ? ""
                : LangFrom.equals("ja-hiragana") ? "Japanese"
                        : LangFrom.equals("ja-katakana") ? "Japanese"
                                : LangFrom.equals("ja-romaji") ? "Japanese"
                                        : LangFrom.equals("zh-pinyin") ? "Chinese"
                                                : LangFromLong;
    }

}
