/*
 * Speaks text through a text-to-speech engine that is cached per language string. The static
 * speakText rejects languages on the picker's not-supported list and gets an engine from
 * getTtsEngine. That method re-checks support and sets the available flags on every call. The text
 * is then spoken through the instance, or a failure event listing the installed engines is sent to
 * Flurry. release frees the underlying engine, and finalize calls it as a fallback.
 */
package com.fenbevan.android.translator.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.flashcards.tts.AnyMemoTTS;
import com.fenbevan.android.flashcards.tts.AnyMemoTTSImpl;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.kiip.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.util.Ln;

public class GfTTSUtil {

    private AnyMemoTTS tts;

    private boolean available = true;

    public boolean availableToDownload = false;

    /**
     * Entries are added by getTtsEngine and never removed here, so each language keeps one engine
     * for the life of the process.
     */
    private static final Map<String, GfTTSUtil> localeToTtsMap = new HashMap<String, GfTTSUtil>();

    public static boolean speakText(String text, String fromLanguage) {
    	boolean success = false;
    	// Listed languages return false at once, without building an engine or logging a failure.
    	if (LanguagePickerActivity.nativeNotSupportedList.contains(fromLanguage))
    		return false;
        GfTTSUtil ttsUtil = getTtsEngine(fromLanguage);
        if (!ttsUtil.available)
        	logFailEvent(text, fromLanguage, ttsUtil);
        else {
            // The cast on null selects the private instance overload rather than this static
            // (String, String) method.
            ttsUtil.speakText(text, (AnyMemoTTS.OnTextToSpeechCompletedListener) null);
            success = true;
        }
        return success;
    }
    
	private static void logFailEvent(String text, String fromLanguage,
			GfTTSUtil ttsUtil) {
		// The map is shared, so it is cleared first to keep keys from an earlier event out of this
		// one.
		Utilities.flurryMap.clear();
		Utilities.flurryMap.put("text", text);
		Utilities.flurryMap.put("lang", fromLanguage);
		Utilities.flurryMap.put("engine", "Native");
		Utilities.flurryMap.put("availableEngines", ttsUtil.getAvailableEngines().toString());
		FlurryAgent.logEvent("speakText-native-fail", Utilities.flurryMap);
	}
    
    /**
     * Synchronized so two callers asking for the same new language cannot both build and store an
     * engine.
     */
    public static synchronized GfTTSUtil getTtsEngine(String fromLanguage) {
    	GfTTSUtil engine = localeToTtsMap.get(fromLanguage);
    	if (engine == null) {
    		engine = new GfTTSUtil(App.getAppContext(), fromLanguage);
            localeToTtsMap.put(fromLanguage, engine);
    	}
    	// Example: missing data sets availableToDownload and makes available false; not supported
    	// makes available false; any other result makes it true.
    	int langAvailable = engine.isLanguageAvailable(fromLanguage);
		if (langAvailable == TextToSpeech.LANG_MISSING_DATA)
			engine.availableToDownload = true;
    	if (langAvailable != TextToSpeech.LANG_MISSING_DATA && langAvailable != TextToSpeech.LANG_NOT_SUPPORTED)
    		engine.available = true;
    	else
    		engine.available = false;
    	return engine;
    }

    @Inject
	public GfTTSUtil(Context context, String locale) {
        initTTS(context, locale);
    }


    private void speakText(String text, AnyMemoTTS.OnTextToSpeechCompletedListener listener) {
        // Stops whatever is being spoken before the new text is handed over.
        stopSpeak();
        tts.sayText(text, listener);
    }

    public void stopSpeak() {
        tts.stop();
    }

    /**
     * Release resource.
     */
    public void release() {
        if (tts != null) {
            tts.destory();
            // Nulling the field marks the engine as released, so finalize will not release it a
            // second time.
            tts = null;
        }
    }

    /**
     * release() must be called explicitly. The finalizer is just an
     * assertion in case the client forgets to call the method.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            if (tts != null) {
                Ln.w("release() must be called explicitly to clean up CardTTSUtil.");
                release();
            }
        } finally {
            super.finalize();
        }
    }

    private void initTTS(Context context, String locale) {
        tts = new AnyMemoTTSImpl(context, locale, new ArrayList());
    }
    
	private int isLanguageAvailable(String locale) {
		return tts.isLanguageSupported(locale);
	}

	/**
	 * Get the available engines.
	 */
	private List getAvailableEngines() {
		return tts.getAvailableEngines();
	}
}
