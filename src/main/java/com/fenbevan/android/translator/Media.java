/*
 * Speaks translated text aloud. speakText first tries the device text-to-speech engine through
 * GfTTSUtil; otherwise it splits the text into chunks of about 80 characters, plays the first
 * chunk from a cached file or through StreamingMediaPlayer, and queues the rest in _textList. Each
 * chunk plays with MediaPlayer at normal speed and with SoundPool at any other speed.
 * MediaPlayer's completion callback, or a Timer task that runs after the chunk's duration, calls
 * playNextChunk, which takes the next chunk and repeats. The static fields hold the current
 * request, shared by these methods and the download thread, and Flurry events record the start,
 * the end with elapsed time, and failures.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.text.Html;

import com.flurry.android.FlurryAgent;
import com.fenbevan.android.translator.util.GfTTSUtil;
import com.fenbevan.android.translator.util.HttpManager;
import com.fenbevan.android.translator.util.LocationProvider;
import com.fenbevan.android.translator.util.TranslatorPreferences;
import com.fenbevan.android.translator.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.impl.client.DefaultHttpClient;

public class Media {
	/**
	 * One downloader serves every chunk, and each startStreaming call overwrites its context and
	 * client.
	 */
	private static StreamingMediaPlayer streamingMediaPlayer = new StreamingMediaPlayer();
	
	// The text is split into chunks and the audio for each chunk is fetched separately
	private static int MAX = 80;    

	/**
	 * Queue of chunks still to be spoken; speakText clears and refills it, and playNextChunk
	 * removes from the front.
	 */
	private static List<String> _textList = new ArrayList<String>();

	/**
	 * Client from HttpManager, set by speakText and handed to each chunk's download.
	 */
	private static DefaultHttpClient httpclient = null;
	
	private static AudioManager _audioManager = null;
	/**
	 * Music stream volume from before speakText raised it to the maximum; the finally block in
	 * speakText restores it.
	 */
	private static int _origionalVolume = -1;
	/**
	 * Read from preferences on each non-native speakText call; -1 until the first such call.
	 */
	private static float _playbackVolume = -1f;
	/**
	 * Read from preferences; it decides between MediaPlayer and SoundPool, and SoundPool uses it
	 * as the playback rate.
	 */
	private static float _playbackSpeed = -1f;
	
	// For Flurry Logging
	private static long processTimelMillis = -1; // The time when the process starts
	/**
	 * The latest request's values, read by callbacks and logging after speakText has returned.
	 */
	private static String _text = null;
	private static String _lang = null;
	private static Activity _activity;

	// Fall back on to MS when Google fails
	public static boolean useMicrosoftEngine = false;

	/**
	 * Returns false for null or empty text, a missing storage permission or directory, or an
	 * exception. Returns true once the native engine has spoken or the first chunk's playback or
	 * download has started, before any audio has finished.
	 */
	public static synchronized boolean speakText(String text, String lang, Activity activity) {
		if (text == null) {
			return false;
		}
		_text = text;
		_lang = lang;
		_activity = activity;
		processTimelMillis = System.currentTimeMillis();
		
		populateFlurryMap();
		// Timed event, closed later by logSuccessfulPlay.
		FlurryAgent.logEvent("speakText", Utilities.flurryMap, true);
		
		// When the native engine speaks, the chunking, volume and download steps below are
		// skipped.
		boolean success = GfTTSUtil.speakText(text, lang);
		if (success) {
			logSuccessfulPlay("Native");
			handleSamsungTtsBug();
			return true;
		}
		
		// We are going to use mp3, so need the storage permission
		boolean hasStoragePermission = PermissionsManager.requestStoragePermission(activity);
		if (!hasStoragePermission) {
			String message = "Storage permission is required for voice to work";
			Utilities.showAlertOnUiThread(activity, message, null);
			return false;
		}
		
		// Make sure there is a directory to write the audio to
		File rootDir = Utilities.getRootDir();
		if (rootDir == null) {
			return false;
		}
		
		// Start out at high volume
		_audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		_origionalVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		
		_playbackVolume = TranslatorPreferences.getPlaybackVolume();
		_playbackSpeed = TranslatorPreferences.getPlaybackSpeed();
		
		try {
			_textList.clear();
			
			httpclient = HttpManager.getThreadSafeClient();
			// Each cut falls at the first space at or after index 70, or at 80 if there is none,
			// and that space starts the next chunk. For 200 characters with spaces at 75 and 160,
			// the chunks are 75, 85 and 40 characters long.
			while (true) {
				int length = text.length();
				if (length > MAX) {
					int endIndex = text.indexOf(' ', MAX - 10);
					if (endIndex < 0) {
						endIndex = MAX;
					}
					_textList.add(text.substring(0, endIndex));
					text = text.substring(endIndex);
				} else {
					_textList.add(text);
					break;
				}
			}

			// Only the first chunk starts here; the rest wait in _textList for playNextChunk.
			if (_textList.size() > 0) {
				text = _textList.remove(0);
				// Empty input such as "" yields one empty chunk, so the call returns false.
				if (! Utilities.isEmpty(text)) {
					return speakTextWorker(text, lang);
				}
				return false;
			}
			
			httpclient.getConnectionManager().shutdown();
		}
		catch (Exception e) {
			// Logs the chunk being processed, the language, the country and the stack trace, then
			// reports failure.
			Utilities.flurryMap.clear();
			Utilities.flurryMap.put("text", text);
			Utilities.flurryMap.put("lang", _lang);
			Utilities.flurryMap.put("country", LocationProvider.getCountryCode(_activity));
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Utilities.flurryMap.put("exception", sw.toString());
			FlurryAgent.logEvent("speakText-Exception", Utilities.flurryMap);
			e.printStackTrace();
			return false;
		}
		finally {
			// Runs on every exit after the volume change, including the returns inside the try.
			_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _origionalVolume, 0);
		}

		return true;
	}

	/**
	 * URL-encodes the chunk, which then serves both as the cache key and as the query text. A
	 * cached file plays at once; otherwise a background download plays the file when it is done.
	 * Always returns true, and an IOException goes to the caller.
	 */
	private static synchronized boolean speakTextWorker(String text, String lang) throws IOException {
		text = URLEncoder.encode(text, "UTF-8");
		text = text.replace('\n', ' ');
		File downloadingMediaFile = getFileToDownload(text, lang);
		if (isDownloadedFile(downloadingMediaFile)) {
			playMedia(downloadingMediaFile, text);
		} else {
			streamingMediaPlayer.startStreaming(_activity, text, lang, downloadingMediaFile, httpclient);
		}
		
		return true;
	}
	
	/**
	 * Returns null when there is no root directory, which isDownloadedFile treats as not
	 * downloaded.
	 */
	private static File getFileToDownload(String text, String lang) {
		File rootDir = Utilities.getRootDir();
		if (rootDir == null) {
			return null;
		}
		
		// The name is the hash of the language and the URL-encoded chunk, so a repeated chunk in
		// the same language reuses its file.
		String fileHash = (lang + "/" + text).hashCode() + ".nomedia";
		
		File downloadingMediaFile = new File(rootDir, fileHash);
		
		return downloadingMediaFile;
	}
	
	private static boolean isDownloadedFile(File file) {
		// Files of 100 bytes or less count as not downloaded, so they are fetched again.
		boolean exists = file != null && file.exists() && file.length() > 100;
		return exists;
	}

	/**
	 * Called from speakTextWorker and from StreamingMediaPlayer's download thread; exceptions are
	 * logged to Flurry and not passed on.
	 */
	static void playMedia(File downloadingMediaFile, String text) {
		try {
			if (useMediaPlayer()) {
				playMediaPlayer(downloadingMediaFile);
			}
			else {
				playSoundPool(downloadingMediaFile);			
			}
		}
		catch (Exception e) {
			Utilities.flurryMap.clear();
			Utilities.flurryMap.put("lang", _lang);
			Utilities.flurryMap.put("text", text);
			Utilities.flurryMap.put("useMediaPlayer", "" + useMediaPlayer());
			Utilities.flurryMap.put("country", LocationProvider.getCountryCode(_activity));
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Utilities.flurryMap.put("exception", sw.toString());
			FlurryAgent.logEvent("speakText-Exception-playMedia", Utilities.flurryMap);
			e.printStackTrace();
		}
	}
	
	private static boolean useMediaPlayer() {
		// The MediaPlayer path applies no speed, so it is used only between 0.95 and 1.05
		// inclusive. For example, 1.0 uses MediaPlayer and 1.5 uses SoundPool at that rate.
		boolean useMP = _playbackSpeed >= .95 && _playbackSpeed <= 1.05;
		return useMP;
	}
	
	/**
	 * Id of the last loaded sample, unloaded before the next load; -1 before the first.
	 */
	private static int soundId = -1;
	private static SoundPool soundPool = null;

	/**
	 * Lazily creates one pool for up to 10 streams, swaps the previous sample for this file, plays
	 * it once loading completes, and schedules the next chunk.
	 */
	private static void playSoundPool(File downloadingMediaFile) {
		if (soundPool == null) {
			int srcQuality = 100;
			int streamType = AudioManager.STREAM_MUSIC;
			soundPool = new SoundPool(10, streamType, srcQuality);
		}

		try {
			// On the first call the id is -1; any failure to unload is only printed.
			soundPool.unload(soundId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A final copy for the listener, since the static field changes on the next load.
		final int soundId2 = soundPool.load(downloadingMediaFile.getAbsolutePath(), 1);
		soundId = soundId2;

		SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				final float volume = _playbackVolume;
				soundPool.play(soundId2, volume, volume, 5, 0, _playbackSpeed);
			}
		};
		// Replaces the listener set for any earlier chunk.
		soundPool.setOnLoadCompleteListener(listener);
		// Delay in milliseconds for the next chunk: the file's duration, e.g. 2300, or 1500 when
		// it cannot be read.
		int length = getAudioLength(downloadingMediaFile.getAbsolutePath());

		// Play the next chunk once this one has finished
		MainActivity.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				playNextChunk();
			}
		}, length);
	}

	/**
	 * Gives the open file descriptor to a new MediaPlayer and prepares it asynchronously; the
	 * finally block closes the stream after setDataSource has taken the descriptor.
	 */
	private static void playMediaPlayer(File downloadingMediaFile) throws IllegalArgumentException, IllegalStateException, IOException {
		FileInputStream fis = new FileInputStream(downloadingMediaFile);

		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setVolume(_playbackVolume, _playbackVolume);
			mediaPlayer.prepareAsync();

			setupMediaPlayerListeners(mediaPlayer);
		} finally {
			fis.close();
		}
	}
	
	private static void setupMediaPlayerListeners(final MediaPlayer mediaPlayer) {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Each player is released after its chunk, and the next chunk gets a new player.
				mp.release();
				if (_textList.size() > 0) {
					playNextChunk();
				} else {
					// Reached after the final chunk; records which download engine was in use.
					String engine = useMicrosoftEngine ? "Microsoft" : "Google";
					logSuccessfulPlay(engine);
				}
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp != null) {
					mp.release();
				}
				// Returning false tells MediaPlayer the error was not handled, so MediaPlayer also
				// calls the completion listener.
				return false;
			}
		});
	}
	
	private static void logSuccessfulPlay(String engine) {
		// Milliseconds since speakText began; a start at 10000 and an end at 12400 give 2400.
		long mediaPlayTime = System.currentTimeMillis() - processTimelMillis;
		populateFlurryMap();
		Utilities.flurryMap.put("engine", engine);
		Utilities.flurryMap.put("mediaPlayTime", "" + mediaPlayTime);
		FlurryAgent.endTimedEvent("speakText", Utilities.flurryMap);
	}

	/**
	 * Clears the shared map and fills it with the current request's fields.
	 */
	private static void populateFlurryMap() {
		Utilities.flurryMap.clear();
		Utilities.flurryMap.put("text", _text);
		Utilities.flurryMap.put("timestamp", new Date(processTimelMillis).toString());
		Utilities.flurryMap.put("lang", _lang);
		Utilities.flurryMap.put("country", LocationProvider.getCountryCode(_activity));
	}

	/**
	 * Runs on the Timer thread or a MediaPlayer callback; an empty queue ends the chain silently.
	 * It holds the same lock as speakText, which refills the queue.
	 */
	private static synchronized void playNextChunk() {
		String text = null;
		try {
			if (_textList.size() > 0) {
				// The chunk is removed before it is spoken, so each chunk is taken once even if
				// speaking it fails.
				text = _textList.remove(0);
				if (text != null) {
					speakTextWorker(text, _lang);
				}
			}
		} catch (IOException e) {
			Utilities.flurryMap.clear();
			Utilities.flurryMap.put("text", text);
			Utilities.flurryMap.put("lang", _lang);
			Utilities.flurryMap.put("country", LocationProvider.getCountryCode(_activity));
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Utilities.flurryMap.put("exception", sw.toString());
			FlurryAgent.logEvent("speakText-Exception-playNextChunk", Utilities.flurryMap);
			e.printStackTrace();
		}
	}

	// Duration of the audio file in milliseconds, 1500 if it cannot be read
	private static int getAudioLength(String path) {
		String duration = null;
		try {
			// Reuses the single retriever; a null or non-numeric duration ends in the catch.
			mmr.setDataSource(path);
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int length = Integer.parseInt(duration);
			return length;
		} catch (Exception e) {
			Utilities.logExceptionToFlurry("getAudioLength", duration, e);
			e.printStackTrace();
			return 1500;
		}
	}
	
	/**
	 * One retriever shared by every getAudioLength call.
	 */
	private static  MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	
	/**
	 * Preference key recording that the question no longer needs asking.
	 */
	private static final String SamsungAlertShown = "samsungAlertShown";

	/**
	 * Runs only after a native play in a language other than "en". It asks once whether the voice
	 * came out right, and only on devices whose manufacturer contains the name checked below.
	 */
	private static void handleSamsungTtsBug() {
		// Samsung Only Bug
		if ("en".equals(_lang)) {
			return;
		}
		
		boolean shown = TranslatorPreferences.getBoolean(SamsungAlertShown, false);
		if (shown) {
			return;
		}
		String manufacturer = Build.MANUFACTURER;
		if (! manufacturer.toLowerCase().contains("samsung")) {
			// Other manufacturers save the flag, so later calls return at the preference check.
			TranslatorPreferences.saveBoolean(SamsungAlertShown, true);
			return;
		}
		
		final CharSequence[] buttons = {"Worked fine!", "Did not work, change Engine", "Ask later"};
		String message = "Did the text to voice come out wrong?";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(Html.fromHtml(message)).setItems(buttons, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Choices 0 and 1 save the flag; choice 2 leaves it unset, so the question returns
				// on the next native play in a language other than "en".
				if (0 == item) {
					Utilities.flurryMap.clear();
					Utilities.flurryMap.put("status", "worked");
					FlurryAgent.logEvent("media-samsung", Utilities.flurryMap);
					TranslatorPreferences.saveBoolean(SamsungAlertShown, true);
					dialog.dismiss();
				}
				if (1 == item) {
					Utilities.flurryMap.clear();
					Utilities.flurryMap.put("status", "did-not-work");
					FlurryAgent.logEvent("media-samsung", Utilities.flurryMap);
					// Opens the system text-to-speech settings as a new task so the user can
					// change engine.
					Intent i = new Intent();  
			        i.setAction("com.android.settings.TTS_SETTINGS");
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        _activity.startActivity(i);
					TranslatorPreferences.saveBoolean(SamsungAlertShown, true);
					dialog.dismiss();
				}
				if (2 == item) {
					Utilities.flurryMap.clear();
					Utilities.flurryMap.put("status", "ask-later");
					FlurryAgent.logEvent("media-samsung", Utilities.flurryMap);
					dialog.dismiss();
				}
			}
		});

		// The dialog is created and shown on the UI thread; a failure there is only printed.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		_activity.runOnUiThread(runnable);
	}
	
	/**
	 * StreamingMediaPlayer calls this after a download failure that is not a network error. When
	 * the engine for _lang reports voice data available, it logs the request and opens the
	 * install-voice-data screen for that language.
	 */
	public static void askToDownloadLanguge() {
		GfTTSUtil gfTTSUtil = GfTTSUtil.getTtsEngine(_lang);
		if (gfTTSUtil.availableToDownload) {
			Utilities.flurryMap.clear();
			Utilities.flurryMap.put("lang", _lang);
			FlurryAgent.logEvent("tts-download", Utilities.flurryMap);
			
			Intent installIntent = new Intent();
			installIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			installIntent.putExtra("availableVoices", _lang);
			ArrayList<String> features = new ArrayList<String>();
			features.add(_lang);
			installIntent.putStringArrayListExtra("checkVoiceDataFor", features);
			_activity.startActivity(installIntent);
		}
	}
}
