/*
 * Speaks flashcard text through the platform engine, in a language fixed at construction. The
 * constructor starts the bind, and onInit counts down a latch that isLanguageSupported may wait
 * on, so that its answer comes from the bound engine. Each sayText tags its utterance with a fresh
 * counter value, so a completion listener reacts only to its own text. getAvailableEngines fills
 * the list given to the constructor.
 */
package com.fenbevan.android.flashcards.tts;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AnyMemoTTS over the device's android.speech.tts.TextToSpeech.
 * 
 * TextToSpeech binds to its engine asynchronously and calls onInit on the main thread once it
 * has. Until then it answers LANG_NOT_SUPPORTED for every language and speaks nothing.
 */
public class AnyMemoTTSImpl implements AnyMemoTTS, TextToSpeech.OnInitListener {

	// How long isLanguageSupported waits for the engine to bind
	private static final long INIT_TIMEOUT_MILLIS = 3000;

	private final TextToSpeech tts;

	private final Locale locale;

	// Filled with the engine names by getAvailableEngines
	private final List<String> availableEngines;

	// Counted down by onInit, whether the engine bound or failed
	private final CountDownLatch initLatch = new CountDownLatch(1);

	/**
	 * Source of utterance ids. It is only read and raised inside the synchronized sayText, so ids
	 * are unique per instance: the first call uses "1" and the next "2".
	 */
	private int utteranceCount = 0;

	/**
	 * @param locale a language code such as "en", "zh-CN" or "ja-romaji"
	 * @param availableEngines the list getAvailableEngines fills and returns
	 */
	public AnyMemoTTSImpl(Context context, String locale, List<String> availableEngines) {
		this.locale = toLocale(locale);
		this.availableEngines = availableEngines;
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		// A failure to bind can be reported from inside the TextToSpeech constructor, so tts
		// is not used here.
		initLatch.countDown();
	}

	@Override
	public synchronized void sayText(final String text, final OnTextToSpeechCompletedListener listener) {
		tts.setLanguage(locale);
		final String utteranceId = "" + (++utteranceCount);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
		// With a null listener the earlier listener stays installed, but its id check keeps it
		// silent for this new utterance.
		if (listener != null) {
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String id) {
					// Only the utterance this listener was given with counts.
					if (utteranceId.equals(id)) {
						listener.onTextToSpeechCompleted(text);
					}
				}
			});
		}
		// QUEUE_FLUSH drops anything still queued or speaking, so only the latest text is heard.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	@Override
	public void stop() {
		tts.stop();
	}

	@Override
	public void destory() {
		tts.shutdown();
	}

	/**
	 * isLanguageAvailable can be asked before the engine is bound, but a real engine then answers
	 * LANG_NOT_SUPPORTED. So a negative answer given before onInit is asked again once onInit has
	 * come. The wait is bounded, and never made on the main thread, where onInit is delivered; there
	 * the first answer is returned, and a later call gives the engine's own.
	 */
	@Override
	public int isLanguageSupported(String language) {
		Locale loc = toLocale(language);
		int result = tts.isLanguageAvailable(loc);
		// The language is asked about again only when the wait itself saw onInit arrive; a
		// negative answer given after onInit is already the engine's own.
		if (result < 0 && waitForInit()) {
			result = tts.isLanguageAvailable(loc);
		}
		return result;
	}

	/**
	 * True when onInit came during this wait, false when it had come already, the caller is the
	 * main thread, or the time ran out.
	 */
	private boolean waitForInit() {
		// A count of zero means the first answer already came from a bound engine. Blocking on the
		// main thread would hold back onInit itself until the timeout.
		if (initLatch.getCount() == 0 || Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}
		try {
			return initLatch.await(INIT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that await cleared, so callers further up still see it.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	@Override
	public List<String> getAvailableEngines() {
		// The same list object is cleared and refilled on each call, so references returned
		// earlier also see the new names.
		availableEngines.clear();
		for (TextToSpeech.EngineInfo engine : tts.getEngines()) {
			availableEngines.add(engine.name);
		}
		return availableEngines;
	}

	/**
	 * "zh-CN" gives zh_CN. A second part that is not a two-letter country is dropped, so
	 * "ja-romaji" gives ja and "zh-pinyin" gives zh.
	 */
	private static Locale toLocale(String language) {
		String[] parts = language.split("[-_]");
		// Example: "pt-BR" splits into pt and BR and gives pt_BR; "zh_TW" splits the same way on
		// the underscore.
		if (parts.length > 1 && parts[1].length() == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0]);
	}
}
