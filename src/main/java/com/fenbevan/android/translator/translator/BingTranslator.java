/*
 * Talks to the Bing translation service. It scrapes an app id out of a script page, caches it with
 * its fetch time in static fields, and builds translation and speech URLs from templates that
 * TranslatorPreferences may override. getTranslationUrl and getMediaUrl both refresh the id when
 * it is missing or more than 30 hours old, and return null when it cannot be fetched.
 * extractTranslation parses the JSON array reply into shared static buffers and copies them to
 * Entry's static fields, so two parses must not run at once.
 */
package com.fenbevan.android.translator.translator;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.util.HttpManager;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingTranslator {

    /**
     * Preference keys under which replacement URLs can be stored.
     */
    public static final String BING_TRANSLATOR_URL = "BingTranslatorUrl";
    public static final String BING_API_URL = "BingApiUrl";
    public static final String BING_MEDIA_URL = "BingMediaUrl";

    private static boolean debug = false;
    private static StringBuilder translation = new StringBuilder();
    private static StringBuilder romanization = new StringBuilder();
    private static StringBuilder typoSuggestion = new StringBuilder();

    private static String urlGetAppId = "https://www.bing.com/translator/dynamic/225277/js/LandingPage.js?loc=en&phenabled=&rttenabled=&v=225277";

    private static String baseTranslationUrl = "https://api.microsofttranslator.com/v2/ajax.svc/TranslateArray2?appId=%22APPID%22&texts=%5B%22TEXT%22%5D&from=LANGFROM&to=LANGTO&options=%7B%7D";

    /**
     * Fetch time of the cached appId in milliseconds; -1 until the first fetch, which appId being
     * null forces anyway.
     */
    private static long appIdCreationTimestamp = -1;
    private static String appId = null;;

    /**
     * The translation template with APPID filled in, cached along with appId; TEXT, LANGFROM and
     * LANGTO remain as placeholders.
     */
    private static String urlTranslation = null;

    private static String bingMediaUrl = "https://api.microsofttranslator.com/v2/http.svc/speak?appId=APP_ID&language=LANG&format=audio/mp3&options=male&text=TEXT";

    /**
     * Fetches the script page and cuts out the text between rttAppId:" and ",maxNumberOfChar. A
     * null reply or one that looks like HTML is logged to Flurry as an event with the url, the
     * reply and the time, and null is returned.
     */
    public static String getAppId() throws IOException {

        String url = TranslatorPreferences.getString(BING_API_URL,
                urlGetAppId);
        String appIdResponse = HttpManager.getContentFromUrl(url);
        if ((appIdResponse == null)
                || appIdResponse.toLowerCase().contains("<html ")
                || appIdResponse.toLowerCase().contains("html>")) {
            // bad json response. report to Flurry.
            Utilities.flurryMap.clear();
            Utilities.flurryMap.put("url", url);
            Utilities.flurryMap.put("appIdResponse", appIdResponse);
            Utilities.flurryMap.put("timestamp", new Date().toString());
            FlurryAgent.logEvent("HttpReqest-bad-json", Utilities.flurryMap);
            return null;
        }

        final String delimitorStart = "rttAppId:\"";
        final String delimitorEnd = "\",maxNumberOfChar";
        // If the start marker is missing, indexOf gives -1 and the start becomes 9, the marker's
        // length minus one; a missing end marker makes appIdEnd -1, and substring then throws
        // StringIndexOutOfBoundsException.
        final int appIdStart = appIdResponse.indexOf(delimitorStart)
                + delimitorStart.length();
        final int appIdEnd = appIdResponse.indexOf(delimitorEnd);
        if (debug)
            log("getAppId: response = " + appIdResponse.substring(0, 100));
        String appId = appIdResponse.substring(appIdStart, appIdEnd);
        if (debug)
            log("getAppId: appId = " + appId);
        return appId;
    }

    public static String getTranslationUrl() throws IOException {
        // Example: 30 hours is 60*60*1000*30 = 108,000,000 ms, well inside int range, so the
        // product does not overflow.
        long millisSinceCreated = System.currentTimeMillis()
                - appIdCreationTimestamp;

        // the app id is fetched again once it is older than 30 hours
        if (urlTranslation == null || appId == null
                || (millisSinceCreated > 60 * 60 * 1000 * 30)) {
            if (debug)
                log("getTranslationUrl: millisSinceCreated = "
                        + millisSinceCreated + ", urlTranslation = "
                        + urlTranslation);

            // The timestamp and URL are updated only on success; a failed fetch leaves appId null
            // and the old URL cached, so the next call tries again.
            appId = getAppId();
            if (appId == null) {
                return null;
            }

            appIdCreationTimestamp = System.currentTimeMillis();
            // The template is read from preferences on each refresh, so a changed preference takes
            // effect at the next refresh.
            urlTranslation = TranslatorPreferences.getString(BING_TRANSLATOR_URL,
                    baseTranslationUrl);
            urlTranslation = urlTranslation.replace("APPID", appId);
        }
        return urlTranslation;
    }

    public static void extractTranslation(String jsonResponse,
            boolean romanizationOnly) throws JSONException {

        // Clearing first keeps an earlier reply out of this one; romanization and typo suggestion
        // are never filled here, so Entry gets empty strings for them.
        translation.setLength(0);
        romanization.setLength(0);
        typoSuggestion.setLength(0);

        extractTranslationWorker(jsonResponse);

        Entry.translatedTextString = translation.toString();
        Entry.romanizationText = romanization.toString();
        Entry.typoSuggestionString = typoSuggestion.toString();
    }

    private static void extractTranslationWorker(String jsonResponse)
            throws JSONException {
        if (debug)
            log("extractTranslation: jsonResponse = " + jsonResponse);
        // Only the first element of the reply array is read: an empty array throws JSONException
        // and a non-object element throws ClassCastException. Example: the sample reply in main
        // yields siendo.
        JSONObject jsonObject = (JSONObject) new JSONArray(jsonResponse).get(0);
        if (debug)
            log("extractTranslation: jsonObject = " + jsonObject);
        if (jsonObject.has("TranslatedText")) {
            translation.append(jsonObject.get("TranslatedText"));
        }
    }

    public static String getMediaUrl(String text, String lang)
            throws IOException {
        // The current template is the default, so once a preference value is read it replaces the
        // field and stays in use even if the preference is later removed.
        bingMediaUrl = TranslatorPreferences.getString(BING_MEDIA_URL, bingMediaUrl);

        long millisSinceCreated = System.currentTimeMillis()
                - appIdCreationTimestamp;
        // Uses the same 30-hour rule as getTranslationUrl and shares appId and its timestamp with
        // it.
        if (appId == null || (millisSinceCreated > 60 * 60 * 1000 * 30)) {
            if (debug)
                log("getTranslationUrl: millisSinceCreated = "
                        + millisSinceCreated + ", appId = " + appId);
            appId = getAppId();
            if (appId == null) {
                return null;
            }
            appIdCreationTimestamp = System.currentTimeMillis();
        }
        // The language and text are inserted as given, without URL encoding.
        return bingMediaUrl.replace("APP_ID", appId).replace("LANG", lang)
                .replace("TEXT", text);
    }

    private static void log(String text) {
        System.err.println("##### BingTranslation: " + text);
    }

    public static void main(String[] args) {
        // Sample reply that main runs through the worker, logging the buffers afterwards.
        String[] jsonResponses = {
                "[{\"Alignment\":\"0:4-0:5\",\"From\":\"en\",\"OriginalTextSentenceLengths\":[5],\"TranslatedText\":\"siendo\",\"TranslatedTextSentenceLengths\":[6]}]",

        };
        debug = true;

        try {
            for (int i = 0; i < jsonResponses.length; i++) {
                extractTranslationWorker(jsonResponses[i]);
                if (debug)
                    log("extractTranslation: results: = main.translatedTextString = "
                            + translation);
                if (debug)
                    log("extractTranslation: results: = main.romanizationText = "
                            + romanization);
                if (debug)
                    log("extractTranslation: results: = main.typoSuggestion = "
                            + typoSuggestion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
