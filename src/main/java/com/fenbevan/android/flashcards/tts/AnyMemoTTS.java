/*
 * A speech engine interface for one language. sayText speaks text and can call back when it is
 * done, stop and destory end speech, and the two queries report what the device supports. destory
 * must be the last call.
 */
package com.fenbevan.android.flashcards.tts;

import java.util.List;

/**
 * One text to speech engine, set to one language.
 */
public interface AnyMemoTTS {

	/**
	 * Speaks the text, replacing whatever is being spoken. The listener may be null.
	 */
	public void sayText(String text, OnTextToSpeechCompletedListener listener);

	public void stop();

	/**
	 * Releases the engine. Nothing else may be called afterwards.
	 */
	public void destory();

	/**
	 * Answers with one of TextToSpeech's LANG_* codes for a language code such as "en" or "zh-CN".
	 */
	public int isLanguageSupported(String locale);

	/**
	 * Names of the text to speech engines installed on the device.
	 */
	public List<String> getAvailableEngines();

	public interface OnTextToSpeechCompletedListener {
		/**
		 * Called, on the engine's thread, once the text has been spoken.
		 */
		public void onTextToSpeechCompleted(String text);
	}
}
