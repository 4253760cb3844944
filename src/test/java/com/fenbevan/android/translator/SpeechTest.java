/*
 * Tests speech: the listen buttons speaking with the device voice or falling back to downloaded
 * audio, audio cached per language, voice input that is translated and spoken, the mic shown only
 * for recognized languages, and speaking a tapped word. Everything runs against Robolectric
 * shadows: ShadowTextToSpeech for what was spoken, ShadowMediaPlayer with every source lasting 500
 * ms, and a recognizer faked through the package manager and a broadcast receiver. Downloads and
 * playback finish off the test thread, so waitUntil polls each condition while idling the main
 * looper. engineFor reaches the TextToSpeech behind GfTTSUtil's engine by reflection, and
 * audioFiles counts saved audio by its ".nomedia" ending in the app's root folder.
 */
package com.fenbevan.android.translator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevan.android.translator.util.GfTTSUtil;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening to text (native voice, or audio downloaded chunk by chunk), voice input
 * that is translated and spoken, and tap-to-listen words.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
	}

	@Test
	public void listenSpeaksTheTranslationWithTheNativeVoice() throws Exception {
		// Added before the activity is built, so the Japanese engine reports a voice for the
		// language.
		ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		convert(activity, "ja-romaji", "ja-hiragana", "arigatou");
		ShadowTextToSpeech tts = shadowOf(engineFor("ja-hiragana"));
		// Clears whatever was spoken before, so the check below only sees what the listen button
		// says.
		tts.clearLastSpokenText();

		activity.findViewById(R.id.btnListen).performClick();

		waitUntil(() -> tts.getLastSpokenText() != null);
		assertEquals("ありがとう", tts.getLastSpokenText());
		// With a native voice nothing is downloaded, so no audio file is saved.
		assertEquals(0, audioFiles().length);
	}

	@Test
	public void withNoNativeVoiceTheAudioIsDownloadedChunkByChunkSavedAndPlayed() throws Exception {
		TestSupport.useStubServer();
		// Players may be created off the test thread, hence the synchronized list.
		final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Every source lasts 500 ms, so a player finishes once the looper has advanced past that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 87 characters of hiragana: two chunks.
		convert(activity, "ja-romaji", "ja-hiragana", "watashi wa mainichi toshokan de nihongo no hon wo yomimasu. "
				+ "ashita mo tomodachi to issho ni gakkou de nihongo to eigo wo benkyou shimasu.");
		// The engine has bound and has no Japanese voice.
		TextToSpeech engine = engineFor("ja-hiragana");
		// Init succeeds but Japanese was never added to the shadow's languages, so there is no
		// native voice and the download path is taken.
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		// Without storage permission it is asked for, and nothing is played.
		activity.findViewById(R.id.btnListen).performClick();
		waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Storage permission"));
		// No player is made until storage is granted, so nothing was downloaded or played.
		assertEquals(0, players.size());

		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.findViewById(R.id.btnListen).performClick();
		// After the grant the second click downloads the first chunk, saves it and starts one
		// player.
		waitUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(1, audioFiles().length);
		assertTrue(audioFiles()[0].length() > 1000);

		// When the first chunk has played, the second is fetched and played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(2, audioFiles().length);
		// A chunk that has played lets its player go.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void theSameTextInAnotherLanguageIsDownloadedAgain() throws Exception {
		TestSupport.useStubServer();
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Source listening reads the text box, so the same "hello" is spoken first in English and
		// then in German.
		Main.THIS.handleLanguageSelection(0, "en", "English");
		Main.THIS.handleLanguageSelection(1, "es", "Spanish");
		((EditText) activity.findViewById(R.id.text)).setText("hello");
		activity.findViewById(R.id.btnTranslate).performClick();
		TestSupport.loadTranslationPage();

		shadowOf(engineFor("en")).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		activity.findViewById(R.id.btnListen_source).performClick();
		// One file for the English audio of "hello".
		waitUntil(() -> audioFiles().length == 1);

		Main.THIS.handleLanguageSelection(0, "de", "German");
		shadowOf(engineFor("de")).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		activity.findViewById(R.id.btnListen_source).performClick();
		// Same text in German gives a second file, so a saved file is matched by language as well
		// as text.
		waitUntil(() -> audioFiles().length == 2);
	}

	@Test
	public void spokenTextIsTranslatedAndSpoken() throws Exception {
		TestSupport.useStubServer();
		installRecognizer("en-US", "zh-CN");
		ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Main.THIS.handleLanguageSelection(0, "en", "English");
		Main.THIS.handleLanguageSelection(1, "zh-CN", "Chinese");
		ShadowTextToSpeech tts = shadowOf(engineFor("zh-CN"));
		tts.clearLastSpokenText();
		View mic = activity.findViewById(R.id.btnMic);
		// The app's "en" matches the recognizer's en-US, so the mic is shown.
		assertEquals(View.VISIBLE, mic.getVisibility());

		mic.performClick();
		ShadowActivity.IntentForResult recognize = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.intent.getAction());
		// The recognizer is asked for the app's code "en", not the region form it listed.
		assertEquals("en", recognize.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// Two candidates are returned; the first one is expected to be used.
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("hello", "yellow")));
		shadowOf(activity).receiveResult(recognize.intent, Activity.RESULT_OK, result);
		TestSupport.loadTranslationPage();

		assertEquals("hello", ((EditText) activity.findViewById(R.id.text)).getText().toString());
		// The translation view can hold more than one line; only the first is the translation that
		// is checked and spoken.
		String[] shown = ((TextView) activity.findViewById(R.id.translation)).getText().toString().split("\n");
		assertEquals("你好", shown[0].trim());
		waitUntil(() -> tts.getLastSpokenText() != null);
		// The spoken text is the first line as shown, before trimming.
		assertEquals(shown[0], tts.getLastSpokenText());
	}

	@Test
	public void micIsShownOnlyForLanguagesTheRecognizerHas() {
		installRecognizer("en-US", "he-IL", "zh-TW");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mic = activity.findViewById(R.id.btnMic);

		Main.THIS.handleLanguageSelection(0, "en", "English");
		assertEquals(View.VISIBLE, mic.getVisibility());
		// The app's old code for Hebrew
		Main.THIS.handleLanguageSelection(0, "iw", "Hebrew");
		assertEquals(View.VISIBLE, mic.getVisibility());
		// A region must match
		Main.THIS.handleLanguageSelection(0, "zh-CN", "Chinese");
		// zh-CN is hidden because the recognizer only lists zh-TW.
		assertEquals(View.INVISIBLE, mic.getVisibility());
		Main.THIS.handleLanguageSelection(0, "de", "German");
		assertEquals(View.INVISIBLE, mic.getVisibility());
	}

	@Test
	public void withListenTextOnATappedTranslationWordIsSpoken() throws Exception {
		// Saved before the activity is built, so the translation is drawn with tappable words.
		TranslatorPreferences.saveBoolean("listenText", true);
		ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		convert(activity, "ja-hiragana", "ja-romaji", "こんにちわ せかい");
		ShadowTextToSpeech tts = shadowOf(engineFor("ja-romaji"));
		tts.clearLastSpokenText();

		TextView translation = (TextView) activity.findViewById(R.id.translation);
		Spanned text = (Spanned) translation.getText();
		// One ClickableSpan is set on each word of the converted text, here konnichiwa and sekai.
		ClickableSpan[] words = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, words.length);
		assertEquals("sekai", text.subSequence(text.getSpanStart(words[1]), text.getSpanEnd(words[1])).toString());
		// The click is called directly on the span, as a tap on the word would.
		words[1].onClick(translation);

		waitUntil(() -> tts.getLastSpokenText() != null);
		assertEquals("sekai", tts.getLastSpokenText());
	}

	/**
	 * Does the same as translate in ConversionTest but leaves reading the result to the caller.
	 */
	private static void convert(MainActivity activity, String from, String to, String text) {
		Main.THIS.handleLanguageSelection(0, from, from);
		Main.THIS.handleLanguageSelection(1, to, to);
		((EditText) activity.findViewById(R.id.text)).setText(text);
		activity.findViewById(R.id.btnTranslate).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The device's speech recognizer, answering the app's language details request with these
	 * languages.
	 */
	private static void installRecognizer(String... languages) {
		final ArrayList<String> supported = new ArrayList<String>(Arrays.asList(languages));
		Context context = RuntimeEnvironment.getApplication();
		ResolveInfo search = new ResolveInfo();
		search.activityInfo = new ActivityInfo();
		search.activityInfo.packageName = "com.example.recognizer";
		search.activityInfo.name = "com.example.recognizer.VoiceSearch";
		search.activityInfo.metaData = new Bundle();
		search.activityInfo.metaData.putString(RecognizerIntent.DETAILS_META_DATA, "com.example.recognizer.Details");
		// RecognizerIntent.getVoiceDetailsIntent looks for an activity handling ACTION_WEB_SEARCH
		// and reads its DETAILS_META_DATA to build the language details request that the receiver
		// below answers.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), search);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getResultExtras(true) makes the result bundle when there is none, so the
				// supported list reaches the one who sent the ordered broadcast.
				getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, supported);
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
	}

	/**
	 * The TextToSpeech behind the app's engine for a language (engines are kept for the process).
	 */
	private static TextToSpeech engineFor(String lang) {
		// Two field hops: the engine's tts field holds an object whose own tts field is the
		// TextToSpeech.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(GfTTSUtil.getTtsEngine(lang), "tts"), "tts");
	}

	private static File[] audioFiles() {
		return Utilities.getRootDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".nomedia");
			}
		});
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 400 tries 25 ms apart, about ten seconds; each try idles the main looper so
		// callbacks posted by background work can run.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// Checked once more after the last try, so a timeout fails here with the condition still
		// false.
		assertTrue(condition.call());
	}
}
