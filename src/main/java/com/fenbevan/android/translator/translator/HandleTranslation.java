/*
 * Turns a translation response, a JSON array of nested arrays, into three strings stored in the
 * static fields of Entry: the translated text, the romanization and any typo suggestion.
 * extractTranslation walks the top-level array and passes each nested array to handleArray2.
 * handleArray2 collects bold-marked strings as typo suggestions and hands each inner array to
 * handleTranslation. handleTranslation appends either a romanization or a translation piece,
 * labelling part-of-speech entries and stripping them through cleanTranslation. The three
 * StringBuilders are created per call and passed down through these methods, and only the final
 * assignment writes Entry.
 */
package com.fenbevan.android.translator.translator;

import org.json.JSONArray;
import org.json.JSONException;

public class HandleTranslation {

    /**
     * Separator appended after every romanization and translation piece, and also the character
     * that cleanTranslation puts in place of each double quote.
     */
    private static char SPACE = ' ';		
    /**
     * When true, each step writes its input and results to standard error through log; main
     * switches it on.
     */
    private static boolean debug = false;

    /**
     * Parses the translation response and stores the translation, romanization and typo suggestion in {@link Entry}.
     *
     * @param jsonString translation response as a JSON array string.
     * @param romanOnly not used.
     * @throws JSONException 
     */
    public static void extractTranslation(String jsonString, boolean romanOnly) throws JSONException {        
        // Once a top-level string element is seen this stays true for the rest of the loop. Any
        // nested array after it then yields only typo suggestions, while arrays before it still
        // yield translations and romanizations.
        boolean isMeaningForAnExactMatch = false;
        StringBuilder translation = new StringBuilder();
        StringBuilder romanization = new StringBuilder();
        StringBuilder typoSuggestion = new StringBuilder();

        if(debug) log("extractTranslation: html = " + jsonString);
        JSONArray jsonArray = new JSONArray(jsonString);
        if(debug) log("extractTranslation: jsonArray = " + jsonArray);
        // The bound stops one short of the end, so the last top-level element is never visited.
        // JSON nulls are skipped, and elements that are neither strings nor arrays are only
        // logged.
        for(int i = 0; i < jsonArray.length() -1; i++) {
            if (!jsonArray.isNull(i)) {
                Object o = jsonArray.get(i);
                if(debug) log("extractTranslation: o.getClass = " + o.getClass());
                if (o instanceof String) {
                    if(debug) log("extractTranslation: string = " + o);
                    isMeaningForAnExactMatch = true;
                } else if (o instanceof JSONArray) {
                    JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                    handleArray2(jsonArray2, translation, romanization, typoSuggestion, isMeaningForAnExactMatch);
                } else {
                    if(debug) log("extractTranslation: else = " + o);
                }
            }
        }
        // Entry is written only here, after the whole loop, so a JSONException from parsing or
        // from any nested call leaves the previous Entry values in place; a successful call
        // replaces all three.
        Entry.translatedTextString = translation.toString();
        Entry.romanizationText = romanization.toString(); 
        Entry.typoSuggestionString = typoSuggestion.toString();
        if(debug) log("extractTranslation: results: = main.translatedTextString = " + Entry.translatedTextString);
        if(debug) log("extractTranslation: results: = main.romanizationText = " + Entry.romanizationText);
        if(debug) log("extractTranslation: results: = main.typoSuggestion = " + Entry.typoSuggestionString);
    }

    /**
     * Scans one nested array. String elements are checked for typo markup; every other element is
     * taken with optJSONArray, which gives the array or null, and is passed on for translation
     * only when the caller's flag is false.
     */
    private static void handleArray2(JSONArray jsonArray2, StringBuilder translation, StringBuilder romanization, StringBuilder typoSuggestion, boolean isMeaningForAnExactMatch) throws JSONException {
        JSONArray jsonArray3;
        if(debug) log("handleArray2: -----------------");
        if(debug) log("handleArray2: jsonArray2 = " + jsonArray2);
        for(int j = 0; j < jsonArray2.length(); j++) {                
            Object o2 = jsonArray2.opt(j); 
            if (o2 instanceof String) {
                String string = (String) o2;
                if(debug) log("handleArray2: string = " + o2);
                if (string != null) {
                    // strings with bold markup are typo suggestions
                    if (string.indexOf("<b>") >= 0) {
                        // Suggestions are appended with no separator, so several marked strings in
                        // one response run together in typoSuggestionString.
                        typoSuggestion.append(string);
                    }
                }
            } else {
                jsonArray3 = jsonArray2.optJSONArray(j);
                if(debug) log("handleArray2: jsonArray3 = " + jsonArray3);

                if(!isMeaningForAnExactMatch)   handleTranslation(jsonArray3, translation, romanization, typoSuggestion);
            }
        }
        if(debug) log("handleArray2: ===================");

    }

    /**
     * Appends one entry to either romanization or translation, each piece followed by SPACE.
     * isNull is true both for JSON null and for an index past the end, so an entry with nulls at 0
     * and 1 and no usable third element adds nothing.
     */
    private static void handleTranslation(JSONArray jsonArray3, StringBuilder translation, StringBuilder romanization, StringBuilder typoSuggestion) throws JSONException {
        if(debug) log(" #### HandlerTranslation: array3 = " + jsonArray3);
        // entries whose first two elements are null carry the romanization in the third
        if (jsonArray3.isNull(0) && jsonArray3.isNull(1)) {
            if (!jsonArray3.isNull(2)) {                                        
                String romanized = jsonArray3.getString(2);
                if(debug) log("handleTranslation: romanized = " + romanized);
                romanization.append(romanized);
                romanization.append(SPACE);
            }
        } else {            
            // Element 0 is either a part-of-speech label or plain translated text; the branches
            // below compare it against a fixed list of labels.
            String val = jsonArray3.getString(0);                
            if ("noun".equals(val)) {
                // Only the noun branch accepts a plain string at index 1; otherwise it takes the
                // array text. Example: ["noun", ["water","aqua"]] builds "\nNoun:
                // ["water","aqua"]", which cleanTranslation turns into "\nNoun:  water , aqua ".
                String t = new StringBuilder().append("\nNoun: ").append(jsonArray3.opt(1) instanceof String ? jsonArray3.opt(1).toString() : jsonArray3.getJSONArray(1).toString()).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: noun = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("verb".equals(val)  && (jsonArray3.get(1) instanceof JSONArray)) {
                // The remaining labels require an array at index 1, and get(1) throws
                // JSONException when that index is missing. A label whose second element is not an
                // array falls through to the last branch, which appends only the label itself.
                String t = "\nVerb: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translationV = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("adverb".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nAdverb: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);                    
                if(debug) log("handleTranslation: translation: adv = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("adjective".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nAdjective: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: Adj = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("pronoun".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nPronoun: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: pronoun = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("interjection".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nInterjection: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: interjection = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("conjunction".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nConjunction: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: conjunction = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("preposition".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nPreposition: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: preposition = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("phrase".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nPhrase: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: phrase = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("abbreviation".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nAbbreviation: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: abbreviation = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("article".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nArticle: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: article = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else if ("particle".equals(val) && (jsonArray3.get(1) instanceof JSONArray)) {
                String t = "\nParticle: " + jsonArray3.getJSONArray(1).toString();
                t = cleanTranslation(t);
                if(debug) log("handleTranslation: translation: particle = " + t);
                translation.append(t);
                translation.append(SPACE);

            } else {
                // Anything that is not a recognized label with its expected second element counts
                // as ordinary translated text: element 0 is appended verbatim and the rest of the
                // entry is ignored.
                translation.append(val);
                translation.append(SPACE);
            }                    
        }
    }

    private static final CharSequence START_BRACKET = "[";
    private static final CharSequence END_BRACKET = "]";
    private static final char QUOTE = '\"';

    /**
     * Removes every square bracket and turns every double quote into a space, wherever they occur,
     * including any that appear inside the translated words themselves.
     */
    private static String cleanTranslation(String t) {
        return t.replace(START_BRACKET, "").replace(END_BRACKET, "").replace(QUOTE, SPACE);
    }
    private static void log(String msg) {
        final String TAG = "### HandleTranslation"; //$NON-NLS-1$
        // Writes to standard error with a fixed tag; every caller guards the call with the debug
        // flag, so the message string is built only while debugging.
        System.err.println(TAG + ": " + msg); //$NON-NLS-1$
    }
    public static void main(String[] args) {
        String [] jsonArray = new String[] {
            "",
        };
        // The try wraps the whole loop, so the first sample that fails to parse ends the run once
        // its stack trace is printed.
        try {
            debug = true;
            for(int i = 0; i < jsonArray.length; i++) {
                extractTranslation(jsonArray[i], false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
