/*
 * Holds one word-of-the-day entry: a word and an example phrase in a source and a target language,
 * each with a romanized form, plus its date, word type and fetch time. getWord(JSONObject) fills
 * the fields from JSON and stamps the fetch time as now, while DbHelper fills them through the
 * setters from a stored row. Fetch times are wall-clock milliseconds minus a fixed offset, and
 * isOld shifts the current time the same way to decide whether an entry is over a day old.
 */
package com.fenbevan.android.wotd;

import org.json.JSONException;
import org.json.JSONObject;

public class Word {

    public String date;

    public String wordType;

    /**
     * Kept on the shifted scale; it is set from the clock by setFetchTime() or restored as stored
     * by setFetchTime(long).
     */
    private long fetchTime;

    /**
     * Equals 86,400,000 ms, which fits in an int before being widened to long.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Subtracted from System.currentTimeMillis() both when stamping and when checking age, so
     * stored times and isOld share one scale.
     */
    private static final long timeOffset = 1448700000000L;

    private String langFrom, langTo;

    private String langFromWord;
    private String langToWord;

    private String langFromPhrase;
    private String langToPhrase;

    private String langFromWordRomanization;
    private String langToWordRomanization;

    private String langFromPhraseRomanization;
    private String langToPhraseRomanization;

    public String toString() {
        return "date = " + this.date +
                ", wordType = " + this.wordType +
                ", getLangFrom = " + this.getLangFrom() +
                ", getLangTo = " + this.getLangTo() +
                ", getLangFromWord = " + this.getLangFromWord() +
                ", getLangToWord = " + this.getLangToWord() +
                ", getLangFromPhrase = " + this.getLangFromPhrase() +
                ", getLangToPhrase =  " + this.getLangToPhrase() +
                ", langFromPhraseRomanization = " + this.getLangFromPhraseRomanization() +
                ", langToPhraseRomanization = " + this.getLangToPhraseRomanization() +
                ", wordFromRomanization = " + this.getLangFromWordRomanization() +
                ", wordToRomanization = " + this.getLangToWordRomanization() +
                ", fetchTime = " +this.getFetchTime();
    }

    public String getLangFromWord() {
        return langFromWord;
    }

    public void setLangFromWord(String langFromWord) {
        this.langFromWord = langFromWord;
    }

    public String getLangToWord() {
        return langToWord;
    }

    public void setLangToWord(String langToWord) {
        this.langToWord = langToWord;
    }

    public String getLangFrom() {
        return langFrom;
    }

    public String getLangTo() {
        return langTo;
    }

    public void setLangFrom(String lang) {
        this.langFrom = lang;
    }

    public void setLangTo(String lang) {
        this.langTo = lang;
    }

    public String getLangFromPhrase() {
        return langFromPhrase;
    }

    public void setLangFromPhrase(String langFromPhrase) {
        this.langFromPhrase = langFromPhrase;
    }

    public String getLangToPhrase() {
        return langToPhrase;
    }

    public void setLangToPhrase(String langToPhrase) {
        this.langToPhrase = langToPhrase;
    }

    public String getLangFromWordRomanization() {
        return langFromWordRomanization;
    }

    public void setLangFromWordRomanization(String wordRomanization) {
        this.langFromWordRomanization = wordRomanization;
    }

    public String getLangToWordRomanization() {
        return langToWordRomanization;
    }

    public void setLangToWordRomanization(String wordRomanization) {
        this.langToWordRomanization = wordRomanization;
    }

    public String getLangFromPhraseRomanization() {
        return langFromPhraseRomanization;
    }

    public void setLangFromPhraseRomanization(String langFromPhraseRomanization) {
        this.langFromPhraseRomanization = langFromPhraseRomanization;
    }

    public String getLangToPhraseRomanization() {
        return langToPhraseRomanization;
    }

    public void setLangToPhraseRomanization(String langToPhraseRomanization) {
        this.langToPhraseRomanization = langToPhraseRomanization;
    }

    /**
     * getString throws JSONException when any key is absent, so a partial object yields no Word.
     * The fetch time is taken from the clock, not from the JSON.
     */
    public static Word getWord(JSONObject json) throws JSONException {
        Word word = new Word();
        word.date = json.getString("wotdDate");
        word.wordType = json.getString("wordType");
        word.setFetchTime();
        word.langFrom = json.getString("langFrom");
        word.langFromWord = json.getString("langFromWord");
        word.langFromPhrase = json.getString("langFromPhrase");
        word.langFromWordRomanization = json.getString("langFromWordRom");
        word.langFromPhraseRomanization = json.getString("langFromPhraseRom");
        word.langTo = json.getString("langTo");
        word.langToWord = json.getString("langToWord");
        word.langToPhrase = json.getString("langToPhrase");
        word.langToWordRomanization = json.getString("langToWordRom");
        word.langToPhraseRomanization = json.getString("langToPhraseRom");
        return word;
    }

    /**
     * Example: a word stamped when the shifted clock read 1,000,000 becomes old once the shifted
     * clock exceeds 87,400,000, that is 86,400,001 ms later.
     */
    public boolean isOld() {
        // Stale once more than a day has passed since fetching
        return  (System.currentTimeMillis() - timeOffset) > (getFetchTime() + ONE_DAY);
    }

    public long getFetchTime() {
        return this.fetchTime;
    }

    public void setFetchTime() {
        this.fetchTime = System.currentTimeMillis() - timeOffset;
    }

    /**
     * Expects a value already on the shifted scale, such as one read back from the database,
     * because isOld compares it against the shifted clock.
     */
    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }
}
