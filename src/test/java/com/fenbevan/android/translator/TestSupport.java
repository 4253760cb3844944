/*
 * Shared setup for the Robolectric tests. resetPreferences clears static preference handles so
 * each test's application opens its own files. useStubServer starts one StubServer for the JVM and
 * writes its base URL into every URL preference. loadTranslationPage and waitForMainLooper carry a
 * translation through the WebView's client and the main looper. useStubServer writes preferences,
 * so it has to come after resetPreferences, which is the order the tests' setUp methods use.
 */
package com.fenbevan.android.translator;

import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.fenbevan.android.translator.translator.GoogleTranslator;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.wotd.WordManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import server.StubServer;

/**
 * What the tests share: fresh preferences for each test's application, the stub server with the
 * app's URL settings pointed at it, and the WebView's part of a translation.
 */
public class TestSupport {
	/**
	 * Kept for the whole JVM, so later calls reuse the same server and base URL instead of
	 * starting another.
	 */
	private static StubServer server;

	/**
	 * TranslatorPreferences (and the language picker's usage counts) open their files once per
	 * class loader; each test gets the files of its own application.
	 */
	public static void resetPreferences() throws Exception {
		// Setting the static field to null before initialize lets the next open use this test's
		// application rather than keep an earlier test's settings.
		Field settings = TranslatorPreferences.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(null, null);
		TranslatorPreferences.initialize(RuntimeEnvironment.getApplication());
		// This handle is only set to null here, not reopened.
		Field languageCounts = LanguagePickerActivity.class.getDeclaredField("_languagePickerPreferences");
		languageCounts.setAccessible(true);
		languageCounts.set(null, null);
	}

	/**
	 * Every call rewrites the URL preferences. A test that saves other URLs afterwards, such as
	 * the failing-server test, overrides these values for itself.
	 */
	public static StubServer useStubServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		String base = server.getBaseUrl();
		// The capitalised tokens are written literally; only the host part becomes the server's
		// base URL.
		TranslatorPreferences.saveString(TranslatorPreferences.TRANSLATION_PAGE_URL, base + "/m/translate#LANGFROM/LANGTO/TEXT");
		TranslatorPreferences.saveString(TranslatorPreferences.TRANSLATION_REQUEST_URL, base + "/translate_a/single");
		TranslatorPreferences.saveString(TranslatorPreferences.SPEECH_URL, base + "/translate_tts?ie=UTF-8&total=1&idx=0&client=tw-ob&tl=LANG&q=TEXT");
		// The upload URL is the bare base, with no path added.
		TranslatorPreferences.saveString(TranslatorPreferences.DICTIONARY_UPLOAD_URL, base);
		TranslatorPreferences.saveString(WordManager.WOTD_URL, base + "/wotd");
		return server;
	}

	/**
	 * Under Robolectric a WebView loads nothing: hand its client the request that the translation
	 * page would make, then wait for the answer to reach the screen.
	 */
	public static void loadTranslationPage() throws Exception {
		// Idling first runs what the click posted, so the WebView has been given its page before
		// its last loaded URL is read.
		ShadowLooper.idleMainLooper();
		Field field = GoogleTranslator.class.getDeclaredField("webView");
		field.setAccessible(true);
		// webView is a static field of GoogleTranslator, hence get(null).
		WebView webView = (WebView) field.get(null);
		ShadowWebView shadow = Shadows.shadowOf(webView);
		// StubServer.requestUrlForPage turns the page URL just loaded into the request URL that
		// page would fetch, and onLoadResource receives it as a real page load would deliver it.
		shadow.getWebViewClient().onLoadResource(webView, StubServer.requestUrlForPage(shadow.getLastLoadedUrl()));
		waitForMainLooper();
	}

	/**
	 * Taps each list on a settings screen, as a user opens it.
	 */
	public static void openEachList(PreferenceScreen screen) {
		// Index i serves as both the click position and the id; items that are not ListPreference
		// are skipped.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) instanceof ListPreference) {
				screen.onItemClick(null, null, i, i);
			}
		}
	}

	/**
	 * Background work posts its result to the main looper: run it until something arrives.
	 */
	public static void waitForMainLooper() throws InterruptedException {
		// Always runs 100 rounds of 50 ms, about 5 s in all, idling the looper after each round,
		// even if the result arrived earlier.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
