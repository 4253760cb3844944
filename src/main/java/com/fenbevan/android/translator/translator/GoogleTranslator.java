/*
 * Gets Google translations by loading a page in a WebView and watching the resources it requests.
 * setupWebView must run first; it creates the WebView with JavaScript and DOM storage on, and a
 * client that spots requests to the translation JSON URL. getTranslation stores the target screen
 * and mode in static fields and loads the URL on the UI thread. When the page asks for the JSON,
 * that same URL is fetched again on a background task, parsed, and the results are handed to the
 * Main screen.
 */
package com.fenbevan.android.translator.translator;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.kiip.App;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.translator.util.HttpManager;
import com.fenbevan.android.translator.util.TranslatorPreferences;

import java.io.IOException;

import org.json.JSONException;

public class GoogleTranslator {

    private static WebView webView = null;
    private static Main _main;
    private static boolean _romanizationOnly;

    public static void getTranslation(final Main main, final String url,
            boolean romanizationOnly) {

        // Kept statically for the page's download, which takes them when it starts.
        _main = main;
        _romanizationOnly = romanizationOnly;

        App.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getTranslationWorker(url);
            }
        });
    }

    /**
     * Must run on the UI thread and only after setupWebView, since webView starts null.
     */
    public static void getTranslationWorker(String url) {
        webView.loadUrl(url);
    }

    public static void setupWebView(Context activity) {
        webView = new WebView(activity) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };

        // WebView Settings
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // The prefix is read from preferences on every resource load, defaulting to the
                // translate_a/single endpoint; each matching request starts its own download, not
                // only the first.
                if (url.startsWith(TranslatorPreferences.getString(TranslatorPreferences.TRANSLATION_REQUEST_URL, "https://translate.google.com/translate_a/single"))) {
                    downloadTranslationJson(url);
                }
            }
        });

    }

    @SuppressWarnings("deprecation")
    private static void downloadTranslationJson(final String url) {

        // The request's own screen and kind, as they stand when its page asks for it.
        final Main main = _main;
        final boolean romanizationOnly = _romanizationOnly;
        GfAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonResponse = HttpManager.getContentFromUrl(url);
                    // One parse at a time: its results are read back from Entry's static fields.
                    synchronized (Entry.class) {
                        HandleTranslation.extractTranslation(jsonResponse,
                                romanizationOnly);
                        // A romanization-only request passes just the romanization to the screen;
                        // any other passes the translation, romanization and typo suggestion.
                        if (romanizationOnly) {
                            main.updateRomanization(Entry.romanizationText);
                        } else {
                            main.updateTranslation(Entry.translatedTextString,
                                    Entry.romanizationText,
                                    Entry.typoSuggestionString);
                        }
                    }
                } catch (IOException e) {
                    // A failed request or an answer that is not the expected JSON shows the
                    // error text.
                    e.printStackTrace();
                    main.updateTranslation(main.getString(R.string.error_cannot_connect_to_server), "", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    main.updateTranslation(main.getString(R.string.error_cannot_connect_to_server), "", "");
                }
            }

        });

    }

}
